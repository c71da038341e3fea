package com.zenbetra.armeetin.util.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.amap.api.maps.model.LatLng;
import com.zenbetra.armeetin.model.PolygonOuter;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The map's geometry: point in polygon, the two chains the current area's shadow halves follow, the outer rect. */
public class MapUtilTest {

	@Test
	public void aPointIsInsideAConcaveOutlineOnlyWhereItsAreaIs() {
		// a U open to the north: arms 116.0-116.1 and 116.2-116.3, joined below 39.1
		List<LatLng> u = points(39.0, 116.0, 39.3, 116.0, 39.3, 116.1, 39.1, 116.1, 39.1, 116.2, 39.3, 116.2,
				39.3, 116.3, 39.0, 116.3);
		assertTrue(MapUtil.isPolygonContainsPoint(u, new LatLng(39.2, 116.05)));
		assertTrue(MapUtil.isPolygonContainsPoint(u, new LatLng(39.05, 116.15)));
		assertTrue(MapUtil.isPolygonContainsPoint(u, new LatLng(39.2, 116.25)));
		// below a vertex: the edges meeting there count once
		assertTrue(MapUtil.isPolygonContainsPoint(u, new LatLng(39.05, 116.1)));
		// This point is in the notch: north of the join and between the arms.
		assertFalse(MapUtil.isPolygonContainsPoint(u, new LatLng(39.2, 116.15)));
		assertFalse(MapUtil.isPolygonContainsPoint(u, new LatLng(39.4, 116.05)));
		assertFalse(MapUtil.isPolygonContainsPoint(u, new LatLng(39.2, 116.35)));
		// This point is south of the base.
		assertFalse(MapUtil.isPolygonContainsPoint(u, new LatLng(38.9, 116.15)));
	}

	/** Whichever vertex the ring starts at and whichever way it runs, the top chain lies above the bottom one. */
	@Test
	public void theTopChainIsAboveTheBottomOneWhereverTheRingStartsAndRuns() {
		// a cell (its southernmost vertex is also its westernmost), and a diamond
		List<LatLng> cell = points(39.98, 116.31, 39.99, 116.31, 39.99, 116.32, 39.98, 116.32);
		List<LatLng> diamond = points(39.5, 116.0, 40.0, 116.5, 39.5, 117.0, 39.0, 116.5);
		for (List<LatLng> ring : Arrays.asList(cell, diamond)) {
			for (int turn = 0; turn < 2; turn++) {
				for (int start = 0; start < ring.size(); start++) {
					List<LatLng> r = new ArrayList<LatLng>(ring);
					// Rotating by start makes each vertex the first in turn. The reverse after
					// each pass gives the other winding on the second pass and the first order
					// again after two.
					Collections.rotate(r, start);
					PolygonOuter outer = MapUtil.getPolygonOuterTwo(r);
					String at = ring.size() + " points, start " + start + ", turn " + turn;
					// An empty chain gives a NaN mean, and NaN compares false, so an empty chain
					// fails here too.
					assertTrue(at, mean(outer.getTopList()) > mean(outer.getBottomList()));
					// The top chain begins at the min point and the bottom one ends at the max
					// point, for every start and winding.
					assertEquals(at, outer.getMinLatLng(), outer.getTopList().get(0));
					assertEquals(at, outer.getMaxLatLng(), outer.getBottomList().get(outer.getBottomList().size() - 1));
				}
				Collections.reverse(ring);
			}
		}
	}

	@Test
	public void theOuterRectOfAnOutlineRunsFromItsNorthWestToItsSouthEastCorner() {
		// For the cell, the north-west corner is (39.99, 116.31) and the south-east corner is
		// (39.98, 116.32).
		Rect r = MapUtil.parsePolygonOuterRect(points(39.98, 116.31, 39.99, 116.31, 39.99, 116.32, 39.98, 116.32));
		assertEquals(new LatLng(39.99, 116.31), r.getLeftTop());
		assertEquals(new LatLng(39.98, 116.32), r.getRightBottom());
	}

	private static double mean(List<LatLng> chain) {
		double sum = 0;
		for (LatLng p : chain) {
			sum += p.latitude;
		}
		return sum / chain.size();
	}

	private static List<LatLng> points(double... latLng) {
		List<LatLng> list = new ArrayList<LatLng>();
		for (int i = 0; i < latLng.length; i += 2) {
			list.add(new LatLng(latLng[i], latLng[i + 1]));
		}
		return list;
	}
}
