/*
 * Holds one ranking result, set once through the constructor. The list is stored by reference, not
 * copied, so later changes the caller makes to it show through getCountList.
 */
package com.valtenex.smoke.lib.rank;

import java.util.List;

/**
 * The ranking: the count per degree in StoicDegreeDetail's order (level 0 first), the total, the
 * user's rank and the date of the counts.
 */
public class RankDtoWrapper {
    private List<Integer> countList;
    private int total;
    private int rank;
    /**
     * Kept as the string it was given; nothing here parses it.
     */
    private String date;

    public RankDtoWrapper(List<Integer> countList, int total, int rank, String date) {
        this.countList = countList;
        this.total = total;
        this.rank = rank;
        this.date = date;
    }

    public List<Integer> getCountList() {
        return countList;
    }

    public int getTotal() {
        return total;
    }

    public int getRank() {
        return rank;
    }

    public String getDate() {
        return date;
    }
}
