/*
 * Callbacks for panel sliding and state changes; collapse also says whether to show the map
 * location card.
 */
package com.zenbetra.armeetin.home;

import android.view.View;

public interface PanelSlideListener {
	void onPanelSlide(View panel, float slideOffset);

	void onPanelExpanded(View panel);

	void onPanelCollapsed(View panel, boolean showMapLocationCard);

	void onPanelAnchored(View panel);

	void onPanelHidden(View panel);
}
