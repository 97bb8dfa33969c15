/*
 * Stores ATM records in the Atms table and finds them for map and text search. The constructor
 * that takes an ATM copies a server record into the row fields. getAllAtms and both search methods
 * build queries through the inherited query helpers and return the rows as a list. The first
 * search uses the ORMLite query builder with bound name patterns and caps results at 100. The
 * second assembles raw SQL by hand and fills only the columns it selects. Both searches catch
 * every exception, print it and return the list they hold at that point, which is empty if the
 * query failed.
 */
package com.fendario.android.lib.cityguide.models;

import android.database.DatabaseUtils;
import android.location.Location;
import android.util.Log;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;
import com.fendario.android.lib.cityguide.CGContext;
import com.fendario.android.lib.cityguide.helpers.CityLocationHelper;
import com.fendario.android.lib.cityguide.io.SearchFilterIO;
import com.fendario.android.lib.cityguide.map.ILocationObject;
import com.fendario.android.lib.cityguide.services.thrift.gen.ATM;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "Atms")
public class MAtm extends Model<MAtm, Integer> implements ILocationObject, Serializable {
    private static final long serialVersionUID = 1L;

    @DatabaseField(generatedId = true)
    public int atmId;      // database ID of this object
    @DatabaseField
    public int atmServerId; // ID of this object from web server
    @DatabaseField
    public String name;
    @DatabaseField
    public Double latitude;
    @DatabaseField
    public Double longitude;
    @DatabaseField
    public String address;
	@DatabaseField
    public Integer atmCount;
    @DatabaseField
    public Integer atmFacility;

    public MAtm() {
    }
    
    public MAtm(ATM atm) {
 
 	   atmServerId = atm.objId;
 	   // The name falls back to provider when the server name is null or empty.
 	   if(atm.name != null && atm.name.length() > 0)
 		   name = atm.name;
 	   else name = atm.provider;
 	   // Coordinates stay null unless the record has both a location and a coordinate. The address
 	   // also stays null when it is blank.
 	   if(atm.location!=null && atm.location.coordinate!=null){
            latitude = atm.location.coordinate.latitude;
            longitude = atm.location.coordinate.longitude;
            if(atm.location.address != null && atm.location.address.length() > 0)
            	address = atm.location.address;
        }
 	   atmCount = atm.num_machines;
 	   atmFacility = atm.features;

    }


    public static MAtm getById(int id) {
        return Model.getById(MAtm.class, id);
    }

    @Override
    public Integer getPrimaryKeyValue() {
        return atmId;
    }

    @Override
    protected Class<MAtm> getModelClass() {
        return MAtm.class;
    }

    @Override
    protected MAtm getInstance() {
        return this;
    }

    /**
     * Returns every row with no filter or order. On a database error it prints the trace and
     * returns an empty list rather than null.
     */
    public static List<MAtm> getAllAtms() {
        List<MAtm> atms;
        try {
            MAtm atm = new MAtm();
            QueryBuilder<MAtm, Integer> queryBuilder = atm.queryBuilder();
            PreparedQuery<MAtm> preparedQuery = queryBuilder.prepare();
            atms = atm.fetchAll(preparedQuery);

        } catch (SQLException e) {
            e.printStackTrace();
            atms = new ArrayList<MAtm>();
        }
        return atms;
    }

    /**
     * Filters by bounding box and name, orders by distance or by machine count, and returns at
     * most 100 rows.
     */
    public static List<ILocationObject> search(Double[] bbox, String text, Double latitude, Double longitude) {
        List<ILocationObject> atms = new ArrayList<ILocationObject>();
        try {
            MAtm atm = new MAtm();
            QueryBuilder<MAtm, Integer> qb = atm.queryBuilder();
            Where<MAtm, Integer> where = null;

            // The box is read as [north, east, south, west] with strict bounds. For bbox {48.2,
            // 16.5, 48.1, 16.3}, a row needs longitude between 16.3 and 16.5 and latitude between
            // 48.1 and 48.2, so a point exactly on an edge is dropped.
            if (bbox != null) {
                where = qb.where();
                where.and(where.gt("longitude", bbox[3]), where.lt("longitude", bbox[1]), where.gt("latitude", bbox[2]), where.lt("latitude", bbox[0]));
            }

            // A name matches when it starts with the text or when any later word does, so "Ban"
            // matches both "Bank Hall" and "Main Bank". The patterns are bound through SelectArg
            // rather than pasted into the SQL.
            if (text != null && text.length() > 0) {
                if (where == null) {
                    where = qb.where();
                }
                where.or(where.like("name", new SelectArg(text + "%")), where.like("name", new SelectArg("% " + text + "%")));
                // With a box, the box and the name match are joined as two clauses.
                if (bbox != null) {
                    where.and(2);
                }
            }

            // Orders by squared distance in degrees, with no square root because only the order
            // matters. From latitude 48.2, longitude 16.4, a row at 48.1, 16.4 scores 0.01. The
            // coordinates are written straight into the SQL text.
            if(latitude != null && longitude != null) {
                String order = "((" + latitude + " - latitude) * (" + latitude + " - latitude)) + ((" + longitude + " - longitude) * (" + longitude + " - longitude)) asc";
                qb.orderByRaw(order);
            } else {
                // Without a full position, ATMs with the most machines come first and ties sort
                // alphabetically. A call that gives only one of latitude and longitude also lands
                // here.
                String order = "atmCount DESC, name ASC";
                qb.orderByRaw(order);
            }

            qb.limit(100L);

            PreparedQuery<MAtm> preparedQuery = qb.prepare();
            List<MAtm> tAtmList = atm.query(preparedQuery);
            atms.addAll(tAtmList);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return atms;
    }

    /**
     * Builds raw SQL for the same kind of search from a filter. searchFilter must not be null,
     * because its text is read in every case. The returned objects have only atmId, name,
     * latitude, longitude and atmFacility filled in.
     */
    public static List<ILocationObject> search(SearchFilterIO searchFilter, int limit, Double[] bbox) {
        
    	List<ILocationObject> atms = new ArrayList<ILocationObject>();
        try {
            String sql = "SELECT a.atmId, a.name, a.latitude, a.longitude, a.atmFacility ";
            String from = " FROM Atms AS a";
            List<String> wheres = new ArrayList<String>();
            String orderBy = new String();

            String where;
            // With a box, the same strict [north, east, south, west] bounds apply, and no ordering
            // is added.
            if (bbox != null) {
                where = "(a.longitude > " + bbox[3] + " AND a.longitude < " + bbox[1] + " AND a.latitude > " + bbox[2] + " AND a.latitude < " + bbox[0] + ")";
                wheres.add(where);
            } else {
            	// Without a box, a filter position of exactly 0,0 counts as no position. If the
            	// user is in the city and a last known location exists, that location is used and
            	// written back into searchFilter. If the user is outside the city, rows sort by
            	// name. Inside the city with no known location, or with just one coordinate at
            	// zero, no ordering is added.
            	if(searchFilter.lat==0 && searchFilter.lon ==0)
				{
					if(CityLocationHelper.isUserLocationInCity())
					{
						Location userLoc = CGContext.getInstance().mLocationListener.getLastKnownLocation();
						if(userLoc!=null)
						{
							searchFilter.lat = userLoc.getLatitude();
							searchFilter.lon = userLoc.getLongitude();
							orderBy = orderBy + "((" + searchFilter.lat + " - a.latitude) * (" + searchFilter.lat + " - a.latitude)) " + "+ ((" + searchFilter.lon + " - a.longitude) * (" + searchFilter.lon + " - a.longitude)) asc";
						}
					}
					else
					{
						orderBy = orderBy + " a.name asc";
					}
				}
				else if(searchFilter.lat!=0 && searchFilter.lon!=0){
            	
					orderBy = orderBy + "((" + searchFilter.lat + " - a.latitude) * (" + searchFilter.lat + " - a.latitude)) " + "+ ((" + searchFilter.lon + " - a.longitude) * (" + searchFilter.lon + " - a.longitude)) asc";
				}
            
            }
            	// sqlEscapeString quotes and escapes the patterns before they are pasted into
            	// LIKE. They match a prefix or a later word, as in the other search.
            	if (searchFilter.isSetText() && searchFilter.text.length() > 0) {
                String escPrefix = DatabaseUtils.sqlEscapeString(searchFilter.text + "%");
                String escWord = DatabaseUtils.sqlEscapeString("% " + searchFilter.text + "%");
                where = "(a.name LIKE " + escPrefix + " OR a.name LIKE " + escWord + ")";
                wheres.add(where);
            
            }
            
            // Where
            sql = sql + from;
            // Clauses are joined by AND, so with both a box and text the SQL reads "WHERE (box)
            // AND (name match)" and a row must satisfy both.
            if (wheres.size() > 0) {
                sql = sql + " WHERE ";
                int i = 0;
                for (String wheresIter : wheres) {
                    sql = sql + wheresIter;
                    if (i + 1 < wheres.size()) {
                        sql = sql + " AND ";
                    }
                    i++;
                }
            }
            if (orderBy.length() > 0) {
                sql = sql + " ORDER BY " + orderBy;
            }
            // A limit of 0 adds no LIMIT clause, so every matching row is returned.
            if(limit!=0)
            	sql = sql + " LIMIT " + limit;
            
            Log.i("SQL SEARCH", "sql: " + sql);

            MAtm atm = new MAtm();
            // These types must follow the SELECT column order exactly, because the loop below
            // reads each value by the same position.
            DataType[] columnTypes = {DataType.INTEGER, DataType.STRING, DataType.DOUBLE, DataType.DOUBLE, DataType.INTEGER};
            GenericRawResults<Object[]> rawResults = atm.queryRaw(sql, columnTypes);

            List<Object[]> results = rawResults.getResults();
            for (Object[] columnValues : results) {
                int index = 0;
                MAtm result = new MAtm();
                result.atmId = (Integer) columnValues[index++];
                result.name = (String) columnValues[index++];
                result.latitude = (Double) columnValues[index++];
                result.longitude = (Double) columnValues[index++];
                result.atmFacility = (Integer) columnValues[index++];

                atms.add(result);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return atms;
    }
    
	@Override
	public Double getLatitude() {
		return latitude;
	}

	@Override
	public Double getLongitude() {
		return longitude;
	}

	@Override
	public Integer getRanking() {
		// ATMs carry no ranking, so this returns null.
		return null;
	}

	// Search entity type for ATMs
	@Override
	public long getSearchEntityType() {
		return 2097152L;
	}
	
	@Override
	public String getUniqueEntityKey() {
		// Yields keys such as "2097152_15" for row 15. This keeps ATM keys apart from those of any
		// entity type whose getSearchEntityType value differs.
		return this.getSearchEntityType()+"_"+this.getPrimaryKeyValue();
	}

	
}
