/*
 * Stores transit stops in the TransitStops table and exposes them as ILocationObject, so they can
 * be listed and mapped next to other search results. Most finders build raw SQL, read each
 * five-column row by position into a fresh MTransitStop, and can load the stop's lines through the
 * TransitStopsLines join table. Other finders use the ORMLite query builder. mTransitLines,
 * mIsBookmarked, mLinesImage and mMoreLinesCount live only in memory. Errors are printed, and the
 * methods then return empty lists or false.
 */
package com.fendario.android.lib.cityguide.models;

import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.location.Location;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;
import com.fendario.android.lib.cityguide.CGContext;
import com.fendario.android.lib.cityguide.helpers.CityLocationHelper;
import com.fendario.android.lib.cityguide.io.SearchFilterIO;
import com.fendario.android.lib.cityguide.map.ILocationObject;
import com.fendario.android.lib.cityguide.services.thrift.gen.TransitStop;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "TransitStops")
public class MTransitStop extends Model<MTransitStop, Integer> implements ILocationObject, Serializable {
	
	/** The serial version UID. */
	private static final long serialVersionUID = -4536821663089153883L;
	
	/** The Id. */
	@DatabaseField(id = true)
	public int stopId;
	
	/** The name. */
	@DatabaseField
	public String name;
	
	/** The latitude. */
	@DatabaseField
	public Double latitude;
	
	/** The longitude. */
	@DatabaseField
	public Double longitude;
	
	/** localized name */
	@DatabaseField
	public String localName;
	
	/**
	 * mIsBookmarked is set by fetchBookmark or getSavedStations. mTransitLines is filled by
	 * fetchTransitLines, which appends, so calling it twice lists every line twice.
	 */
	public boolean mIsBookmarked;
	public List<MTransitLine> mTransitLines;
	
	/**
	 * Marked transient, so Java serialization of the stop skips the image.
	 */
	public transient Bitmap mLinesImage;
	
	/** number of lines not shown in map bubble */
	public int mMoreLinesCount;
	
	/**
	 * Initializes the transit stop object
	 */
	private void init () {
		// Keeps mTransitLines non-null for every constructor, so fetchTransitLines can append to
		// it directly.
		this.mTransitLines = new ArrayList<MTransitLine>();
	}
	
	/**
	 * Instantiates a new MTransitStop out of a TransitStop.
	 * 
	 * @param transitStop
	 *            the transit stop.
	 */
	public MTransitStop(TransitStop transitStop) {
		
		init(); // init all lists and objects
		
		this.stopId = transitStop.objId;
		this.name = transitStop.name;
		// transitStop.coordinate must not be null here, or the constructor throws a
		// NullPointerException.
		this.latitude = transitStop.coordinate.getLatitude();
		this.longitude = transitStop.coordinate.getLongitude();
		this.localName = transitStop.localName;
	}

	public MTransitStop() {
		init(); // init all lists and objects
	}
	
	@Override
	public Double getLatitude() {
		return this.latitude;
	}
	
	@Override
	public Double getLongitude() {
		return this.longitude;
	}
	
	@Override
	public Integer getRanking() {
		// Transit stops carry no ranking.
		return null;
	}
	
	@Override
	public long getSearchEntityType() {
		// Fixed entity-type code, also used as the prefix of getUniqueEntityKey.
		return 256L;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public Integer getPrimaryKeyValue() {
		return this.stopId;
	}
	
	/**
	 * Builds one SELECT from optional conditions. With bounds, it filters to the box and adds no
	 * distance ordering. Without bounds and with filter lat and lon both 0, it orders by distance
	 * to the user when the user is in the city and a last location is known; it orders by name
	 * when the user is outside the city; and it adds no order when the location is unknown.
	 * Explicit non-zero lat and lon order by distance to that point.
	 */
	public static List<ILocationObject> search(SearchFilterIO searchFilter, boolean isRetreiveLines, int limit,
			Double[] bounds) {

		List<ILocationObject> objects = new ArrayList<ILocationObject>();
		
		try {
			
			String sql;
			
			String sqlSelect = "SELECT t.stopId, t.name, t.latitude, t.longitude, t.localName ";
			String sqlFrom = " FROM TransitStops AS t";
			List<String> conditions = new ArrayList<String>();
			String orderBy = new String();
			
			// bounds is read as {maxLat, maxLon, minLat, minLon}. For example, {48.2, 16.4, 48.1,
			// 16.3} keeps stops with 16.3 < longitude < 16.4 and 48.1 < latitude < 48.2; points
			// exactly on the edge are excluded.
			if (bounds != null) {
				
				// bbox maxlat, maxlon, minlat, minlon
				String sqlWhereBBox = "(t.longitude > " + bounds[3] + " AND " + "t.longitude < " + bounds[1] + " AND "
						+ "t.latitude > " + bounds[2] + " AND " + "t.latitude < " + bounds[0] + ")";
				conditions.add(sqlWhereBBox);
			}

			// If user is in the city, order by distance to user, otherwise,
			// order by name
			else if (searchFilter.lat == 0 && searchFilter.lon == 0) {

				if (CityLocationHelper.isUserLocationInCity()) {
					
					Location lastKnownLocation = CGContext.getInstance().mLocationListener.getLastKnownLocation();
					
					if (lastKnownLocation != null) {
						// Overwrites the caller's searchFilter with the user's position, so the
						// caller sees those coordinates after the call.
						searchFilter.lat = lastKnownLocation.getLatitude();
						searchFilter.lon = lastKnownLocation.getLongitude();
						
						// Orders by squared distance in degrees; skipping the square root does not
						// change the order. With the user at (48.0, 16.0), a stop at (48.1, 16.2)
						// scores 0.01 + 0.04 = 0.05.
						orderBy += "((" + searchFilter.lat + " - t.latitude) * (" + searchFilter.lat
								+ " - t.latitude)) " + "+ ((" + searchFilter.lon + " - t.longitude) * ("
								+ searchFilter.lon + " - t.longitude)) asc";
					}
				} else {
					// order by name
					orderBy += " t.name asc";
				}
			} else if (searchFilter.lat != 0 && searchFilter.lon != 0) {
				orderBy += "((" + searchFilter.lat + " - t.latitude) * (" + searchFilter.lat + " - t.latitude)) " +
						"+ ((" + searchFilter.lon + " - t.longitude) * (" + searchFilter.lon + " - t.longitude)) asc";
			}
			
			// Matches names that start with the text, or that contain a word starting with it
			// after a space. sqlEscapeString quotes the value and doubles single quotes, but % or
			// _ typed by the user still act as LIKE wildcards.
			if (searchFilter.isSetText() && searchFilter.text.length() > 0) {
				String textSearch = searchFilter.text;
				// text search on field t.name, matching at the start of the name or of a word
				String sqlTextSearch = "(" + "t.name LIKE " + DatabaseUtils.sqlEscapeString(textSearch + "%")
						+ " OR t.name LIKE " + DatabaseUtils.sqlEscapeString("% " + textSearch + "%") + ")";
				conditions.add(sqlTextSearch);
			}
			
			// compute the where part
			sql = sqlSelect + sqlFrom;
			// Joins the conditions with AND, for example "WHERE (bbox) AND (text)"; with no
			// conditions, no WHERE clause is added.
			if (conditions.size() > 0) {
				sql += " WHERE ";
				
				// add filters
				int i = 0;
				for (String condition : conditions) {
					sql += condition;
					if ((i + 1) < conditions.size()) {
						sql += " AND ";
					}
					i++;
				}
			}
			
			if (orderBy.length() > 0) {
				sql += " ORDER BY " + orderBy;
			}
			
			// A limit of 0 means no LIMIT clause.
			if (limit != 0) {
				sql += " LIMIT " + limit;
			}
			
			MTransitStop dummy = new MTransitStop();
			// The DataType array must follow the SELECT column order, because each row is read
			// back by position.
			GenericRawResults<Object[]> rawResults = dummy.queryRaw(sql, new DataType[] { DataType.INTEGER,
					DataType.STRING, DataType.DOUBLE, DataType.DOUBLE, DataType.STRING });
			
			List<Object[]> stringResults = rawResults.getResults();
			for (Object[] resultArray : stringResults) {
				int iter = 0;
				MTransitStop transitStop = new MTransitStop();
				transitStop.stopId = (Integer) resultArray[iter++];
				transitStop.name = (String) resultArray[iter++];
				transitStop.latitude = (Double) resultArray[iter++];
				transitStop.longitude = (Double) resultArray[iter++];
				transitStop.localName = (String) resultArray[iter++];
				
				// Loading lines runs one more query for every stop returned.
				if (isRetreiveLines) {
					transitStop.fetchTransitLines();
				}
				
				objects.add(transitStop);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return objects;
	}
	
	public void fetchTransitLines () {
		try {
			// Loads the lines serving this stop by joining TransitStopsLines on stopId, and
			// appends them to mTransitLines.
			String sqlSelect = "SELECT t.lineId, t.name, t.localName, t.color, t.icon ";
			String sqlFrom = " FROM TransitLines AS t";
			String sql = sqlSelect + sqlFrom;
			sql = sql + " INNER JOIN TransitStopsLines ON (TransitStopsLines.lineId=t.lineId and TransitStopsLines.stopId = " + this.stopId + ")";

			MTransitStop dummy = new MTransitStop();
			GenericRawResults<Object[]> rawResults = dummy.queryRaw(sql, new DataType[] { DataType.INTEGER,
					DataType.STRING, DataType.STRING, DataType.STRING, DataType.BYTE_ARRAY });
			
			List<Object[]> stringResults = rawResults.getResults();
			for (Object[] resultArray : stringResults) {
				int iter = 0;
				MTransitLine line = new MTransitLine();
				line.lineId = (Integer) resultArray[iter++];
				line.name = (String) resultArray[iter++];
				line.localName = (String) resultArray[iter++];
				line.color = (String) resultArray[iter++];
				
				// The icon is the last column, so iter is not advanced; a null blob leaves
				// line.icon unchanged.
				byte[] blob = (byte[]) resultArray[iter];
				if (blob != null) {
					line.icon = blob;
				}
				
				this.mTransitLines.add(line);
			}
		} catch (Exception ex) 	{
			ex.printStackTrace();
		}
	}
	
	@Override
	protected Class<MTransitStop> getModelClass() {
		return MTransitStop.class;
	}
	
	/**
	 * Sets mIsBookmarked to true when a Bookmarks row with type 3 points to this stopId; it never
	 * sets it back to false.
	 */
	public void fetchBookmark() {
		try {
			MBookmark dummy = new MBookmark();
			QueryBuilder<MBookmark, Integer> statementBuilder = dummy.queryBuilder();
			
			Where<MBookmark, Integer> where = statementBuilder.where();
			where.and(where.eq("bookmarkEntityTypeId", this.stopId), where
					.eq("bookmarkEntityType", 3));
			statementBuilder.setWhere(where);
			
			MBookmark bookmark = dummy.fetchFirst(statementBuilder.prepare());
			
			if (bookmark != null) {
				this.mIsBookmarked = true;
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected MTransitStop getInstance() {
		return this;
	}
	
	/**
	 * Saves the transit stop if no stop with the same id is stored yet.
	 * 
	 * @return true, if the stop was saved
	 */
	public boolean saveIfNotExists () {
		
		// Returns true only when no row with this stopId existed and save ran without an
		// SQLException; an existing row is left as it is and is not updated.
		boolean actionPerformed = false;
		
		try {
			QueryBuilder<MTransitStop, Integer> queryBuilder = this.queryBuilder();
			Where<MTransitStop, Integer> where = queryBuilder.where();
			where.eq("stopId", this.stopId);
			MTransitStop transitStop = this.fetchFirst(queryBuilder.prepare());
			
			if (transitStop == null) {
				this.save();
				actionPerformed = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return actionPerformed;
	}

	/**
	 * Get MTransitStop by ID
	 * @param stopId
	 * @return MTransitStop
	 */
	public static MTransitStop getById (int stopId) {
		// Delegates to the generic finder in Model with this class.
		return getById(MTransitStop.class, stopId);
	}
	
	/**
	 * Gets the TransitStops by id.
	 * 
	 * @param pointOfInterestServerIds
	 *            the ids.
	 * @return the transit stops if exists.
	 */
	public static List<MTransitStop> getTransitStops (List<Integer> pointOfInterestServerIds) {
		
		// The given ids are matched against stopId, and the result is an empty list if the query
		// fails.
		List<MTransitStop> transitStopsExist = new ArrayList<MTransitStop>();
		
		try {
			
			MTransitStop dummy = new MTransitStop();
			QueryBuilder<MTransitStop, Integer> queryBuilder = dummy.queryBuilder();
			Where<MTransitStop, Integer> where = queryBuilder.where();
			where.in("stopId", pointOfInterestServerIds);
			
			transitStopsExist = dummy.fetchAll(queryBuilder.prepare());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return transitStopsExist;
	}
	
	/**
	 * search transit stops
	 * @param text keyword
	 * @param limit limit
	 * @return list of ILocationObjects
	 */
	public static List<ILocationObject> search(String text, int limit) {
		
		// load transit stops from model
		List<ILocationObject> transitStopModelObjects = new ArrayList<ILocationObject>();
		
		// Because "%text%" also matches every name that "text%" matches, the result is every stop
		// whose name contains the text anywhere, in no set order.
		try {
			MTransitStop model = new MTransitStop();
			QueryBuilder<MTransitStop, Integer> queryBuilder = model.queryBuilder();
			Where<MTransitStop, Integer> where = queryBuilder.where();
			
			// the query builder escapes the values itself
			where.or(where.like("name", text + "%"),
					 where.like("name", "%" + text + "%"));

			queryBuilder.limit((long) limit);
			
			List<MTransitStop> transitStops = model.fetchAll(queryBuilder.prepare());
			for (MTransitStop aTransitStop : transitStops) {
				// Each found stop gets its lines through a separate query.
				aTransitStop.fetchTransitLines();
				transitStopModelObjects.add(aTransitStop);
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return transitStopModelObjects;
	}
	
	/**
	 * @return list of bookmarked transit stops
	 */
	public static List<ILocationObject> getSavedStations () {
		
		List<ILocationObject> savedStations = new ArrayList<ILocationObject>();
		
		try {
			
			String sqlSelect = "SELECT t.stopId, t.name, t.latitude, t.longitude, t.localName ";
			String sqlFrom = " FROM TransitStops AS t";
			String sql = sqlSelect + sqlFrom;
			// The inner join with Bookmarks of type 3 keeps only bookmarked stops, so
			// mIsBookmarked is set without querying again; a stop with several matching bookmark
			// rows appears once per row.
			sql = sql + " INNER JOIN Bookmarks ON (Bookmarks.bookmarkEntityTypeId=t.stopId and Bookmarks.bookmarkEntityType = 3) ";
			
			MTransitStop dummy = new MTransitStop();
			GenericRawResults<Object[]> rawResults = dummy.queryRaw(sql, new DataType[] { DataType.INTEGER,
					DataType.STRING, DataType.DOUBLE, DataType.DOUBLE, DataType.STRING });
			
			List<Object[]> stringResults = rawResults.getResults();
			for (Object[] resultArray : stringResults) {
				int iter = 0;
				MTransitStop aStation = new MTransitStop();
				aStation.stopId = (Integer) resultArray[iter++];
				aStation.name = (String) resultArray[iter++];
				aStation.latitude = (Double) resultArray[iter++];
				aStation.longitude = (Double) resultArray[iter++];
				aStation.localName = (String) resultArray[iter++];

				aStation.fetchTransitLines();
				aStation.mIsBookmarked = true;

				savedStations.add(aStation);
			}

			// Releases the raw results once all rows are read.
			if (rawResults != null) {
				rawResults.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return savedStations;
	}

	/* (non-Javadoc)
	 * @see com.fendario.android.lib.cityguide.map.ILocationObject#getUniqueEntityKey()
	 */
	@Override
	public String getUniqueEntityKey() {
		// Builds a key such as "256_42" for stopId 42.
		return this.getSearchEntityType() + "_" + this.getPrimaryKeyValue();
	}
}
