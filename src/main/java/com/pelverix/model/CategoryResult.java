/*
 * Wraps the full list of top categories, each with its sub-categories. results is null until set
 * and holds the very list passed in, not a copy.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

/**
 * All categories, by top category.
 */
public class CategoryResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<BigCategory> results;

    public List<BigCategory> getResults() { return results; }
    public void setResults(List<BigCategory> results) { this.results = results; }
}
