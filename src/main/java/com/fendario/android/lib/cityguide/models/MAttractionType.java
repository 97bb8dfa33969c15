/*
 * Maps attraction type names to rows in the AttractionTypes table and links each one to a
 * category. saveIfNotExist looks a type up by name. When the type is missing, it builds and saves
 * the category first, then saves the type with an id taken from the full category list. The static
 * lookups return the types for one category or for every category except Nightlife, Shopping and
 * Tours, and two helpers turn a list into its names or ids. Errors are printed, and an empty list
 * is returned in their place.
 */
package com.fendario.android.lib.cityguide.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.table.DatabaseTable;
import com.fendario.android.lib.cityguide.services.thrift.gen.TAAttractionCategory;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "AttractionTypes")
public class MAttractionType extends Model<MAttractionType, Integer>
{
	private static final long serialVersionUID = 1L;

	@DatabaseField(generatedId = true)
	public int attractionTypeId; // database ID of this object

	@DatabaseField
	public String name;

	@DatabaseField
	public Integer attractionTypeCategoryId; // can be null
	
	// Not a member of the database
	public MAttractionTypeCategory mAttractionTypeCategory;

	// Constructor for ormlite
	public MAttractionType()
	{
	}
	
	public MAttractionType(String attrTypeName) {
		this.name = attrTypeName;
	}
	
	public static MAttractionType getById(long id)
	{
		return getById(MAttractionType.class, id);
	}
	
    public void saveIfNotExist(List<TAAttractionCategory> allAttractionCategories) {
        try {
        	
        	// A null or empty name is never saved and leaves attractionTypeId unchanged.
        	if (name == null || name.length() == 0)
        		return;
        	
            QueryBuilder<MAttractionType, Integer> queryBuilder = this.queryBuilder();

            // The name is bound through SelectArg, so quotes inside it need no escaping.
            SelectArg selectArg = new SelectArg();
            selectArg.setValue(name);
            queryBuilder.where().eq("name", selectArg);
            
            PreparedQuery<MAttractionType> preparedQuery = queryBuilder.prepare();
            MAttractionType attrType = this.fetchFirst(preparedQuery);
            // A new type is saved only when its category ends up with an id above 0. Otherwise
            // nothing is stored, and attractionTypeId and attractionTypeCategoryId keep their
            // earlier values.
            if(attrType == null) {
            	this.mAttractionTypeCategory = 
            			new MAttractionTypeCategory(this, allAttractionCategories);
            	this.mAttractionTypeCategory.saveIfNotExist();
            	if(mAttractionTypeCategory.attractionTypeCategoryId > 0) {
            		this.attractionTypeCategoryId = this.mAttractionTypeCategory.attractionTypeCategoryId;
            		this.attractionTypeId = MAttractionTypeCategory.getAttractionCategoryIdFromAllCategories(this, allAttractionCategories);
            		this.save();
            	}
            } else {
            	// An existing row with this name supplies both ids, so the same name is not stored
            	// twice.
            	this.attractionTypeId = attrType.attractionTypeId;
            	this.attractionTypeCategoryId = attrType.attractionTypeCategoryId;
            }
        } catch(Exception e) {
        	e.printStackTrace();
        }
    }
	
	public static List<MAttractionType> getAttractionTypesForAttractionTypeCategory(MAttractionTypeCategory mATC) {
		List<MAttractionType> results = new ArrayList<MAttractionType>();
		// A null category gives an empty list.
		if(mATC != null)
			results = getAttractionTypesForAttractionTypeCategory(mATC.attractionTypeCategoryId);
		
		return results;
	}
	
	public static List<MAttractionType> getAttractionTypesForAttractionTypeCategory(int atcId) {
		List<MAttractionType> results = new ArrayList<MAttractionType>();
		// Category id 0 returns an empty list without a query; a failed query also returns an
		// empty list.
		if(atcId != 0)
		{
			try {
				MAttractionType mAT = new MAttractionType();
				QueryBuilder<MAttractionType, Integer> queryBuilder = mAT.queryBuilder();
				queryBuilder.where().eq("attractionTypeCategoryId", atcId);
				PreparedQuery<MAttractionType> preparedQuery = queryBuilder.prepare();
				results = mAT.fetchAll(preparedQuery);

			} catch(Exception e) {
	        	e.printStackTrace();
	        }
		}
		
		return results;
	}
	
	public static List<MAttractionType> getAttractions() {
		List<MAttractionType> results = new ArrayList<MAttractionType>();
		List<Integer> attrCategotyIds = new ArrayList<Integer>();
		try {
			// Exclude nightlife, shopping and tours
			List<MAttractionTypeCategory> mATCs = new MAttractionTypeCategory().fetchAll();
			for(MAttractionTypeCategory mATC : mATCs) {
				// Names are compared exactly, so a lower-case "nightlife" is not excluded. Types
				// whose category id is null never match the IN list and are left out.
				if(!"Nightlife".equals(mATC.name) && !"Shopping".equals(mATC.name)
						&& !"Tours".equals(mATC.name))
					attrCategotyIds.add(mATC.attractionTypeCategoryId);
			}

			MAttractionType mAT = new MAttractionType();
			QueryBuilder<MAttractionType, Integer> queryBuilder = mAT.queryBuilder();
			queryBuilder.where().in("attractionTypeCategoryId",attrCategotyIds);
			// Results are sorted by name in ascending order.
			queryBuilder.orderBy("name", true);
			PreparedQuery<MAttractionType> preparedQuery = queryBuilder.prepare();
			results = mAT.fetchAll(preparedQuery);

		} catch(Exception e) {
        	e.printStackTrace();
        }
	
		return results;
	}
	
	public static List<String> getAttractionTypeNames(List<MAttractionType> mATs) {
		List<String> results = new ArrayList<String>();
		// Both helpers keep the input order, and each needs a non-null list.
		for(MAttractionType mAT : mATs) {
			results.add(mAT.name);
		}
		
		return results;
	}
	
	public static List<Integer> getAttractionTypeIds(List<MAttractionType> mATs) {
		List<Integer> results = new ArrayList<Integer>();
		for(MAttractionType mAT : mATs) {
			results.add(mAT.attractionTypeId);
		}
		
		return results;
	}

	@Override
	public Integer getPrimaryKeyValue() {
		return attractionTypeId;
	}

	@Override
	protected Class<MAttractionType> getModelClass() {
		return MAttractionType.class;
	}

	@Override
	protected MAttractionType getInstance() {
		return this;
	}
}
