/*
 * Builds attraction points of interest from server location records and stores their attraction
 * types and bookable experiences. Each constructor resets the type list with init and collects
 * type names from the pipe-separated subcategory. It then saves them through saveAttractionTypes,
 * so each type gets its database and category ids, and only after that sets the type flags from
 * those ids. fillExistingPOI adds bookable experiences to a row that already exists, and
 * deleteExistingPOI removes one.
 */
package com.fendario.android.lib.cityguide.models;

import com.j256.ormlite.table.DatabaseTable;
import com.fendario.android.lib.cityguide.services.thrift.gen.TAAttractionCategory;
import com.fendario.android.lib.cityguide.services.thrift.gen.TABookableExperience;
import com.fendario.android.lib.cityguide.services.thrift.gen.TALocation;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "PointOfInterests")
public class MAttraction extends MPointOfInterest {
    private static final long serialVersionUID = 1L;

    // Constructor for ORMLite
    public MAttraction() {
    	init();
    }
    
    public MAttraction(TALocation taLocation, String bookableUrlSuffixIfAny, List<TAAttractionCategory> allAttractionCategories) {
        super(taLocation);
        // init runs after super, so the types are added to a fresh empty list.
        // taLocation.subcategory must not be null; "museums|parks" yields two attraction types.
        init();
    	// Get the attraction types
    	String attrTypes[] = taLocation.subcategory.split("\\|");
        if(attrTypes != null) {
        	for(String attrType : attrTypes) {
        		MAttractionType mAttrType = new MAttractionType(attrType);
        		mAttractionTypes.add(mAttrType);
        	}
        }
        // Saving must come first, because saveIfNotExist fills in each type's category id, which
        // setPointOfInterestType reads to choose flags.
        saveAttractionTypes(allAttractionCategories);
        setPointOfInterestType();

        
        // Get and check for bookable experiences
        List<TABookableExperience> basicInfos = taLocation.getBookableExperiences();
        // Any bookable experience adds the 0x800 flag before the experiences are built, so each
        // one is created with the updated type value.
        if(basicInfos!=null && basicInfos.size()>0)
        {
        	pointOfInterestType = pointOfInterestType | 0x800L;
        	for(TABookableExperience basicInfo : basicInfos)
        	{
        		MBookableExperience bookableExperience = new MBookableExperience(basicInfo, pointOfInterestType, bookableUrlSuffixIfAny);
        		mBookableExperiences.add(bookableExperience);
        	}
        }
    }
    /**
     * Follows the same flow for the other location record but adds no bookable experiences.
     * maxNumReviews is only passed on to the parent constructor.
     */
    public MAttraction(TADLocation taDLocation, String bookableUrlSuffixIfAny, int maxNumReviews,
    		List<TAAttractionCategory> allAttractionCategories) {
        super(taDLocation, maxNumReviews);
        init();
        List<String> attrTypes = this.getAttractionTypesFromTADString(taDLocation.subcategory);
        if(attrTypes != null) {
        	for(String attrType : attrTypes) {
        		MAttractionType mAttrType = new MAttractionType(attrType);
        		mAttractionTypes.add(mAttrType);
        	}
        }
        saveAttractionTypes(allAttractionCategories);
        setPointOfInterestType();
    }

    /**
     * Returns null when the parent lookup finds no row. Otherwise it adds bookable experiences the
     * same way the constructor does and stores everything with saveAll.
     */
    public static MPointOfInterest fillExistingPOI(TALocation taLocation, String bookableUrlSuffixIfAny) {
    	MPointOfInterest poi = MPointOfInterest.fillExistingPOI(taLocation);
    	if (poi == null)
    		return null;
    	
    	// Add bookable experiences
    	List<TABookableExperience> basicInfos = taLocation.getBookableExperiences();
    	if(basicInfos!=null && basicInfos.size()>0)
    	{
    		poi.pointOfInterestType = poi.pointOfInterestType | 0x800L;
    		for(TABookableExperience basicInfo : basicInfos)
    		{
    			MBookableExperience bookableExperience = new MBookableExperience(basicInfo, poi.pointOfInterestType, bookableUrlSuffixIfAny);
    			poi.mBookableExperiences.add(bookableExperience);
    		}
    	}
    	poi.saveAll();

    	return poi;
    }
    
    public static void deleteExistingPOI(TALocation taLocation) {
    	// Looks the row up by the location's server id and does nothing when no row exists.
    	MPointOfInterest poi = MPointOfInterest.getByServerId(taLocation.locationId);
    	if(poi != null) { 
    		poi.delete();
    	}
    }

    private List<String> getAttractionTypesFromTADString(String tadString) {
    	List<String> attractionTypes = new ArrayList<String>();
    	// tadString must not be null. Each piece passes through mapTADKeyToAttractionType, and the
    	// pieces keep their order.
    	String attractions[] = tadString.split("\\|");
    	for (int i = 0 ; i < attractions.length ; i++) {
    		attractionTypes.add(this.mapTADKeyToAttractionType(attractions[i]));
    	}
    	
    	return attractionTypes;
    }
    
    // Keys are currently used as attraction type names unchanged
    private String mapTADKeyToAttractionType(String attractionString) {
    	return attractionString;
    }

    /**
     * Replaces any existing list, so this must run before any types are added.
     */
    private void init() {
    	this.mAttractionTypes = new ArrayList<MAttractionType>();
    }

    /**
     * For each type, first makes sure its row exists, which sets its ids. Then it links the type
     * to this point by pointOfInterestServerId, which must already be set. A type whose save was
     * skipped keeps id 0, and its link uses 0.
     */
    public void saveAttractionTypes(List<TAAttractionCategory> allAttractionCategories) {
        for (MAttractionType attrType : mAttractionTypes) {
            attrType.saveIfNotExist(allAttractionCategories);
            MAttractionAttractionType mAATy = new MAttractionAttractionType();
            mAATy.attractionTypeId = attrType.attractionTypeId;
            mAATy.pointOfInterestServerId = this.pointOfInterestServerId;
            mAATy.saveAttractionAttractionTypeIfNotExist();
        }
    }

    @Override
    protected MAttraction getInstance() {
        return this;
    }
    
    /*
     * Sets pointOfInterestType according to associated attraction types
     */
    public void setPointOfInterestType() {
    	for (MAttractionType attrType : mAttractionTypes) {
			Integer categoryId = attrType.attractionTypeCategoryId;
			try {
			// The category id is checked before the name, so category 20 sets the flag even when
			// the name is null. Flags add up across types: nightlife plus shopping gives 0x2000 |
			// 0x1000 = 0x3000. A type with no matching category and a null name throws inside the
			// try; the error is printed, that type adds no flag, and the loop goes on.
			if ((categoryId != null && categoryId == 20) || attrType.name.equals("nightlife")) { 
				pointOfInterestType = pointOfInterestType | 0x2000L;
			} else if ((categoryId != null && categoryId == 25) || attrType.name.equals("sightseeing_tours")) {
				pointOfInterestType = pointOfInterestType | 8L;
			} else if ((categoryId != null && categoryId == 26) || attrType.name.equals("shopping")) {
				pointOfInterestType = pointOfInterestType | 0x1000L;		
			} else {
				// Any other type marks the point with flag 4.
				pointOfInterestType = pointOfInterestType | 4L;
			} } catch (Exception e) {
				e.printStackTrace();
			}
    	}
    }
}
