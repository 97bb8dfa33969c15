package com.fendario.android.lib.cityguide.io;

/**
 * A meal type choice: its MealType bits (0 for any) and the text shown for it.
 */
public class MealTypeIO {
    /**
     * 0 means any meal type; otherwise MealType bits, as in SearchFilterIO.mMealType.
     */
    public int mMealTypeValue;
    public String mMealTypeText;

    public MealTypeIO(int mealTypeValue, String mealTypeText) {
        mMealTypeValue = mealTypeValue;
        mMealTypeText = mealTypeText;
    }
}
