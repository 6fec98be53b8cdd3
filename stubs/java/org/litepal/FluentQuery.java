// Small stand-in for LitePal (org.litepal), which no registry here serves: a where-clause query.
package org.litepal;

import java.util.List;

public class FluentQuery {

    private final String[] conditions;

    FluentQuery(String[] conditions) {
        this.conditions = conditions;
    }

    /** The rows matching conditions[0], whose ? marks take the remaining conditions as values. */
    public <T> List<T> find(Class<T> modelClass) {
        return Store.query(modelClass, Store.where(conditions), Store.args(conditions));
    }
}
