/*
 * One page of MUser entries, with idx and a more flag for paging.
 */
package com.zenbetra.armeetin.http.model;

import com.zenbetra.armeetin.model.MUser;

import java.util.ArrayList;
import java.util.List;

public class HDBlockList {
    private int idx;
    private boolean more;
    private List<MUser> list;


    /**
     * Gives a non-null starting page: idx 0, more false and an empty mutable list. Callers can add
     * to it and iterate without a null check.
     */
    public static HDBlockList empty() {
        HDBlockList result = new HDBlockList();
        List<MUser> users = new ArrayList<>();
        result.setIdx(0);
        result.setMore(false);
        result.setList(users);
        return result;
    }

    public int getIdx() {
        return idx;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public boolean isMore() {
        return more;
    }

    public void setMore(boolean more) {
        this.more = more;
    }

    public List<MUser> getList() {
        return list;
    }

    public void setList(List<MUser> list) {
        this.list = list;
    }
}
