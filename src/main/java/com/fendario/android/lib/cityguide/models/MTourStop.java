/*
 * Turns a server-side TourStop record into a row of the TourStops table, and keeps its point of
 * interest, media and stop type in fields that are not columns. The TourStop constructor copies
 * the plain fields and builds those child models. savePoi and saveTourStopType fill the
 * foreign-key columns pointOfInterestServerId and tourStopTypeId, so they only take effect if they
 * run before the stop row is written. saveMedias stores each media under entity code 3 and
 * tourStopId, and fetchPictures reads those rows back in one query for a whole list of stops.
 */
package com.fendario.android.lib.cityguide.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;
import com.fendario.android.lib.cityguide.services.thrift.gen.Media;
import com.fendario.android.lib.cityguide.services.thrift.gen.MediaType;
import com.fendario.android.lib.cityguide.services.thrift.gen.TourStop;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "TourStops")
public class MTourStop extends Model<MTourStop, Integer> {
	
	/**
	 * The serial version UID.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * The Constant TOUR_ID_FIELD.
	 */
	public static final String TOUR_ID_FIELD = "tourId";
	
	/**
	 * The Constant COORDINATE_ID_FIELD.
	 */
	public static final String COORDINATE_ID_FIELD = "coordinateId";
	
	/**
	 * The tour stop id.
	 */
	@DatabaseField(id = true)
	public int tourStopId;
	
	/**
	 * The stop level.
	 */
	@DatabaseField
	public Integer stopLevel;
	
	/**
	 * The overview.
	 */
	@DatabaseField
	public String overview;
	
	/**
	 * The title.
	 */
	@DatabaseField
	public String title;
	
	/**
	 * latitude coordinate.
	 */
	@DatabaseField
	public Double latitude;
	
	/**
	 * longitude coordinate.
	 */
	@DatabaseField
	public Double longitude;
	
	/**
	 * The point of interest server id.
	 */
	@DatabaseField
	public Integer pointOfInterestServerId;
	
	/**
	 * The tour id.
	 */
	@DatabaseField
	public Integer tourId;
	
	/**
	 * The position.
	 */
	@DatabaseField
	public Integer position;
	
	/**
	 * Holds the key copied from mTourStopType by saveTourStopType, and stays null until that runs.
	 */
	@DatabaseField
	public Integer tourStopTypeId;
	
	public MPointOfInterest mPointOfInterest;
	public List<MMedia> mMedias;
	public MTourStopType mTourStopType;
	
	/**
	 * Instantiates a new mtour stop.
	 */
	public MTourStop() {
		// Makes sure mMedias is never null, so the constructor and fetchPictures can add to it
		// without checking.
		init();
	}
	
	/**
	 * Instantiates a new mtour stop.
	 *
	 * @param aTourStop the a tour stop
	 */
	public MTourStop(TourStop aTourStop) {
		init();
		
		this.tourStopId = aTourStop.objId;
		
		// Stores the level's integer value; when level is absent, stopLevel stays null.
		if (aTourStop.level != null) {
			this.stopLevel = aTourStop.level.getValue();
		}
		
		this.overview = aTourStop.overview;
		this.title = aTourStop.title;
		
		// When no coordinate is sent, latitude and longitude stay null.
		if (aTourStop.coordinate != null) {
			this.latitude = aTourStop.coordinate.latitude;
			this.longitude = aTourStop.coordinate.longitude;
		}
		
		if (aTourStop.taLocation != null) {
			this.mPointOfInterest = new MPointOfInterest(aTourStop.taLocation);
		}
		
		if (aTourStop.media != null) {
			for (Media media : aTourStop.media) {
				// Media of any type other than picture, video or audio is dropped without notice.
				if (media.type == MediaType.PICTURE) {
					mMedias.add(new MPicture(media.picture));
				} else if (media.type == MediaType.VIDEO) {
					mMedias.add(new MVideo(media.video));
				} else if (media.type == MediaType.AUDIO) {
					mMedias.add(new MAudio(media.audio));
				}
			}
		}
		
		if (aTourStop.type != null) {
			this.mTourStopType = new MTourStopType(aTourStop.type);
		}
	}
	
	/**
	 * initialize object.
	 */
	private void init() {
		mMedias = new ArrayList<MMedia>();
	}
	
	/**
	 * Save poi.
	 */
	public void savePoi() {
		
		if (mPointOfInterest != null) {
			// Looks up the point of interest by server id so an existing row is reused, not stored
			// again; in both branches the stop ends up with the server id.
			MPointOfInterest poiDoesExist = MPointOfInterest.getByServerId(mPointOfInterest.pointOfInterestServerId);
			
			if (poiDoesExist == null) {
				mPointOfInterest.saveAll();
				pointOfInterestServerId = mPointOfInterest.pointOfInterestServerId;
			} else {
				pointOfInterestServerId = poiDoesExist.pointOfInterestServerId;
			}
		}
	}

	/**
	 * Save medias.
	 */
	public void saveMedias() {
		for (MMedia media : this.mMedias) {
			media.saveCoordinate();
			// Entity code 3 plus tourStopId links each media to this stop, and fetchPictures
			// filters on exactly these two values.
			media.save(3, this.tourStopId);
		}
	}
	
	/**
	 * Save a tour stop type.
	 */
	public void saveTourStopType() {
		
		if (mTourStopType != null) {
			// Saves the type only when it is not stored yet, then copies its id into the column.
			mTourStopType.saveIfNotExist();
			this.tourStopTypeId = mTourStopType.tourStopTypeId;
		}
	}
	
	/**
	 * Returns every stop whose tourId matches, or an empty list if the query throws; the blank
	 * instance serves only to reach the query builder.
	 */
	public static List<MTourStop> getByTourId(int tourId) {
		
		List<MTourStop> stops = new ArrayList<MTourStop>();
		
		try {
			MTourStop model = new MTourStop();
			QueryBuilder<MTourStop, Integer> qb = model.queryBuilder();
			
			Where<MTourStop, Integer> where = qb.where();
			where.eq(MTourStop.TOUR_ID_FIELD, tourId);
			
			stops = model.fetchAll(qb.prepare());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return stops;
	}

	/**
	 * Fetch pictures for list of tour stops
	 * @param tourStops tour stops
	 */
	public static void fetchPictures(List<MTourStop> tourStops) {
		
		// Collects the stop ids, then loads in one query all pictures stored under entity code 3
		// for those ids.
		ArrayList<Integer> tourStopIds = new ArrayList<Integer>();
				
		try {
			
			for (int i = 0; i < tourStops.size(); i++) {
				tourStopIds.add(tourStops.get(i).tourStopId);
			}
			
			MMedia model = new MMedia();
			QueryBuilder<MMedia, Integer> qb = model.queryBuilder();
			
			Where<MMedia, Integer> where = qb.where();
			where.and(where.eq("mediaType", MediaType.PICTURE.getValue()), 
					where.eq("entityType", (short) 3),
					where.in("entityTypeId", tourStopIds));
			// Sorting by entityTypeId and then mediaId means each stop receives its pictures in
			// ascending mediaId order.
			qb.orderByRaw("entityTypeId,mediaId asc");
			
			List<MMedia> tourStopMedias = model.query(qb.prepare());
			
			for (MMedia tourStopMedia : tourStopMedias) {
				for (MTourStop tourStop : tourStops) {
					
					// Each picture goes to the first stop with a matching id; pictures are added
					// to mMedias rather than replacing it, so calling this twice adds every
					// picture twice.
					if (tourStopMedia.entityType.intValue() == 3 && tourStopMedia.entityTypeId.intValue() == tourStop.tourStopId) {
						tourStop.mMedias.add(tourStopMedia);
						break;
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/* (non-Javadoc)
	 * @see com.fendario.android.lib.cityguide.models.Model#getPrimaryKeyValue()
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Integer getPrimaryKeyValue() {
		// Boxes the int id to match the Integer key type.
		return this.tourStopId;
	}
	
	
    @Override
    protected MTourStop getInstance() {
    	return this;
    }

	@Override
	protected Class<MTourStop> getModelClass() {
		return MTourStop.class;
	}
	
}
