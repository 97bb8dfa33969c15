package com.fendario.android.lib.cityguide.io;

/**
 * A price range in US dollars; -1 leaves that end open. Ranges sort from cheap to expensive.
 */
public class PriceRangeIO implements Comparable<PriceRangeIO> {
    public int mLowerBound;
    public int mUpperBound;
    public String mPriceRangeSymbol; // "$", "$$", ... as the price buttons show it

    public PriceRangeIO(int lowerBound, int upperBound) {
        mLowerBound = lowerBound;
        mUpperBound = upperBound;
    }

    @Override
    public int compareTo(PriceRangeIO other) {
        // A -1 lower end is left as -1, so an open lower end sorts before every set one.
        if (mLowerBound != other.mLowerBound) {
            return mLowerBound < other.mLowerBound ? -1 : 1;
        }
        // A -1 upper end means no limit, so it sorts after any bounded range with the same lower
        // end: (10,20) comes before (10,-1).
        int upper = mUpperBound == -1 ? Integer.MAX_VALUE : mUpperBound;
        int otherUpper = other.mUpperBound == -1 ? Integer.MAX_VALUE : other.mUpperBound;
        return upper < otherUpper ? -1 : (upper == otherUpper ? 0 : 1);
    }
}
