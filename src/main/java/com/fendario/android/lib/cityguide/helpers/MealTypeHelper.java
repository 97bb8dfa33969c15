package com.fendario.android.lib.cityguide.helpers;

import android.content.Context;

import com.fendario.android.lib.cityguide.io.MealTypeIO;
import com.fendario.android.lib.cityguide.meta.StringsArrays;
import com.fendario.android.lib.cityguide.services.thrift.gen.MealType;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the meal type filter entries in display order, with "any" (value 0) at index 0.
 */
public class MealTypeHelper {
	
	/**
	 * Lazily created with no synchronization; the first caller's context is kept for the life of
	 * the instance.
	 */
	private static MealTypeHelper mMealTypeHelper;
	private Context mContext;

	private List<MealTypeIO> mMealTypeList;
	
	/**
	 * Private constructor because this class is singleton.
	 * @param context {@link Context}
	 */
	private MealTypeHelper(Context context) {
		mContext = context;
		initMealTypeList();
	}

	/**
	 * Get the unique instance of this class.
	 * @param context
	 * @return {@link MealTypeHelper} the instance to use.
	 * 
	 */
	public static MealTypeHelper getInstance(Context context) {
		if (mMealTypeHelper == null) {
			mMealTypeHelper = new MealTypeHelper(context);
		}
		
		return mMealTypeHelper;
	}
	
	/**
	 * This method creates a meal type list from {@link MealTypeIO} ojects.
	 * A {@link MealTypeIO#mMealTypeValue} may combine several {@link MealType} flags
	 * (dessert and snacks share one entry).
	 * 
	 * The same to the free text representation. (Breakfast, lunch, etc)
	 */
	public void initMealTypeList() {

		// The string array must have at least six entries in this order, or an index runs past its
		// end.
		String[] mealTypesArrays = StringsArrays.getMealTypes(mContext.getResources());

		int index = 0;
		mMealTypeList = new ArrayList<MealTypeIO>();
		mMealTypeList.add(new MealTypeIO(0, mealTypesArrays[index++]));
        mMealTypeList.add(new MealTypeIO(MealType.BREAKFAST.getValue(), mealTypesArrays[index++]));
        mMealTypeList.add(new MealTypeIO(MealType.LUNCH.getValue(), mealTypesArrays[index++]));
        mMealTypeList.add(new MealTypeIO(MealType.DINNER.getValue(), mealTypesArrays[index++]));
        mMealTypeList.add(new MealTypeIO(MealType.COFFEE_AND_TEA.getValue(), mealTypesArrays[index++]));
        // One combined entry: a value having either the dessert or the snacks bit matches it.
        mMealTypeList.add(new MealTypeIO(MealType.DESSERT.getValue() | MealType.SNACKS.getValue(), mealTypesArrays[index++]));
	}
	
	/**
	 * Get the meal types avalaible to add filters.
	 */
	public List<MealTypeIO> getMealTypeList() {
		if (mMealTypeList == null) {
			initMealTypeList();
		}

		return mMealTypeList;
	}
	
	/**
	 * Maps a meal value to its position on the meal type list.
	 * 
	 * @param mealValue integer {@link MealType} value.
	 * @return index on meal type list.
	 */
	public int getIndexFromMealType(int mealValue) {
		
		for(int i = 0; i < mMealTypeList.size(); i++) {
			MealTypeIO mealType = mMealTypeList.get(i);
			if (mealType.mMealTypeValue == mealValue) {
				return i;
			}
		}
		
		// Index 0 is the "any" entry, so an unknown value selects it.
		return 0; // Any
	}

	/**
	 * Maps a meal value to its correspondent text.
	 * 
	 * @param mealValue integer {@link MealType} value.
	 * @return {@link MealTypeIO} with associated text for a given {@link MealType} value.
	 */
	public MealTypeIO getMealTypeIOFromMealType(int mealValue) {
		
		for(MealTypeIO meal : mMealTypeList) {
			if(meal.mMealTypeValue == mealValue) {
				return meal;
			}
		}
		
		// Unknown meal type value: fall back to the first entry
		return mMealTypeList.get(0);
	}
	
	/**
	 * Maps the correspondent texts for each meal type contained in a value.
	 * 
	 * @param mealType integer {@link MealType} value. (this is not an index)
	 * @return a {@link List} with each text corresponding to some meal type.
	 */
	public List<String> getMealTypeListFromValue(Integer mealType) {
		
		List<String> strMealTypeList = new ArrayList<String>(); 
		if (mealType != null) {
			for (MealTypeIO meal : mMealTypeList) {
				// Matching is by shared bits. The 0 entry never matches, so a value of 0 gives an
				// empty list.
				if ((meal.mMealTypeValue & mealType) != 0) {
					// TODO: Revisit the use of Regex. It could be bad across languages.
					strMealTypeList.add(meal.mMealTypeText.replaceAll(" ", ""));
				}
			}
		}
		
		return strMealTypeList;
	}
}
