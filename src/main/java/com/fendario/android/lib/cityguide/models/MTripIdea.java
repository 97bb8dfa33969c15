package com.fendario.android.lib.cityguide.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;
import com.fendario.android.lib.cityguide.map.ILocationObject;
import com.fendario.android.lib.cityguide.services.thrift.gen.MediaType;
import com.fendario.android.lib.cityguide.services.thrift.gen.TATripIdea;
import com.fendario.android.lib.cityguide.services.thrift.gen.TATripIdeaSection;

import java.util.ArrayList;
import java.util.List;

/**
 * A Model for trip ideas.
 *
 */
@DatabaseTable(tableName = "TripIdeas")
public class MTripIdea extends Model<MTripIdea, Integer> implements ILocationObject {
	
	/**
	 * The serial version UID.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * trip idea id.
	 */
	@DatabaseField(id = true)
	public int tripIdeaId;
	
	/**
	 * title.
	 */
	@DatabaseField
	public String title;
	
	/**
	 * overview.
	 */
	@DatabaseField
	public String overview;
	
	/**
	 * position.
	 */
	@DatabaseField
	public Integer position;

	/**
	 * id of the picture overview
	 */
	@DatabaseField
	public Integer mediaId;
	
	/**
	 * picture overview
	 */
	public MMedia mPictureOverview;
	
	/**
	 * trip idea sections.
	 */
	public List<MTripIdeaSection> mTripIdeaSections;
	
	/**
	 * Constructor.
	 */
	public MTripIdea() {
		init();
	}

	/**
	 * Instantiates a new MTripIdea out of a TATripIdea.
	 * 
	 * @param taTripIdea
	 *            the aTripIdea.
	 */
	public MTripIdea(TATripIdea taTripIdea, int aPosition) {
		
		init(); // init all lists and objects
		
		this.tripIdeaId = taTripIdea.objId;
		this.title = taTripIdea.title;
		this.overview = taTripIdea.overview;
		this.position = aPosition;
		
		// An empty photo URL counts as no picture. The thumbnail falls back to the full photo.
		if (taTripIdea.photoUrl != null && taTripIdea.photoUrl.length() > 0) {
			
			mPictureOverview = new MPicture();
			mPictureOverview.largePicture = taTripIdea.photoUrl;
			
			if (taTripIdea.thumbnailUrl != null && taTripIdea.thumbnailUrl.length() > 0) {
				mPictureOverview.smallPicture = taTripIdea.thumbnailUrl;
			} else {
				mPictureOverview.smallPicture = taTripIdea.photoUrl;
			}
		}
		
		int pos = 0;
		// Sections must be non-null. pos numbers them 0, 1, 2 and so on in input order.
		for (TATripIdeaSection aSection : taTripIdea.sections) {
			MTripIdeaSection section = new MTripIdeaSection(aSection, this.tripIdeaId, pos);
			this.mTripIdeaSections.add(section);
			pos++;
		}
	}
	
	/**
	 * Gets the trip idea by id.
	 * 
	 * @param id
	 *            the id.
	 * @return the trip idea by id if exists.
	 */
	public static MTripIdea getById(int id) {
		return getById(MTripIdea.class, id);
	}
	
	/**
	 * Initializes the object
	 */
	private void init() {
		this.mTripIdeaSections = new ArrayList<MTripIdeaSection>();
	}
	
	/**
	 * saves the trip idea
	 * with its picture overview and related sections
	 */
	public void saveAll() {
		
		if (this.mPictureOverview != null) {
			// Entity type 6 ties the picture to this trip idea. The media is saved first so its
			// generated mediaId can be copied before this row is saved.
			this.mPictureOverview.save(6, this.tripIdeaId);
			this.mediaId = this.mPictureOverview.mediaId;
		}
		
		for (MTripIdeaSection section : this.mTripIdeaSections) {
			// Sections are saved before the trip idea row itself.
			section.saveAll();
		}
		
		this.save();
	}
	
	/**
	 * fetches all sections which are related
	 * to this trip idea
	 */
	public void fetchTripIdeaSections() {
		this.mTripIdeaSections = MTripIdeaSection.getTripIdeaSections(this.tripIdeaId);
	}
	
	/**
	 * Fetches picture overview for list of trip ideas
	 * @param tripIdeas
	 */
	public static void fetchPictureOverview(List<MTripIdea> tripIdeas) {
		
		List<Integer> tripIdeasIds = new ArrayList<Integer>();
		List<MMedia> medias = new ArrayList<MMedia>();
		
		for (MTripIdea tripIdea : tripIdeas) {
			tripIdeasIds.add(tripIdea.tripIdeaId);
		}
		
		//fetch all medias which have the specified trip idea id.
		try {
			MMedia model = new MMedia();
			QueryBuilder<MMedia, Integer> queryBuilder = model.queryBuilder();
			Where<MMedia, Integer> where = queryBuilder.where();
			
			where.and(where.eq("entityType", (short) 6), where.eq("mediaType", MediaType.PICTURE.getValue()),
					  where.in("entityTypeId", tripIdeasIds));
				
			medias = model.fetchAll(queryBuilder.prepare());
			
			for (MTripIdea tripIdea : tripIdeas) {
				for (MMedia media: medias) {
					if (media.entityTypeId.intValue() == tripIdea.tripIdeaId) {
						tripIdea.mPictureOverview = media;
						// Removing the media and then breaking at once keeps the iteration valid.
						// Each media is used once, and the first match per idea wins.
						medias.remove(media);
						break;
					}
				}
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
    @SuppressWarnings("unchecked")
	@Override
	public Integer getPrimaryKeyValue() {
		return this.tripIdeaId;
	}

	@Override
	protected Class<MTripIdea> getModelClass() {
		return MTripIdea.class;
	}

	@Override
	protected MTripIdea getInstance() {
		return this;
	}

	@Override
	public Double getLatitude() {
		// Trip ideas have no location. getRanking falls back to position.
		return null;
	}

	@Override
	public Double getLongitude() {
		return null;
	}

	@Override
	public Integer getRanking() {
		return this.position;
	}

	@Override
	public long getSearchEntityType() {
		return 16384L;
	}

	/* (non-Javadoc)
	 * @see com.fendario.android.lib.cityguide.map.ILocationObject#getUniqueEntityKey()
	 */
	@Override
	public String getUniqueEntityKey() {
		return this.getSearchEntityType() + "_" + this.getPrimaryKeyValue();
	}
	
}
