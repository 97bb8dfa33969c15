/*
 * Keeps one row per currency code with its name, symbol and rate, and lists every stored currency
 * by name.
 */
package com.fendario.android.lib.cityguide.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

/**
 * A currency the user can show prices in; exchangeRate is the value of one unit in US dollars.
 */
@DatabaseTable(tableName = "Currencies")
public class MCurrency extends Model<MCurrency, String> {
    private static final long serialVersionUID = 1L;

    /**
     * The key is the code itself, not generated, so it must be set before saving.
     */
    @DatabaseField(id = true)
    public String currencyCode;
    @DatabaseField
    public String name;
    @DatabaseField
    public String symbol;
    @DatabaseField
    public double exchangeRate;

    /**
     * All currencies by name.
     */
    public static List<MCurrency> getAll() {
        try {
            MCurrency currency = new MCurrency();
            QueryBuilder<MCurrency, String> queryBuilder = currency.queryBuilder();
            // Ascending by name, with an empty list when the query fails.
            queryBuilder.orderBy("name", true);
            return currency.fetchAll(queryBuilder.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<MCurrency>();
    }

    @Override
    public String getPrimaryKeyValue() {
        return currencyCode;
    }

    @Override
    protected Class<MCurrency> getModelClass() {
        return MCurrency.class;
    }

    @Override
    protected MCurrency getInstance() {
        return this;
    }
}
