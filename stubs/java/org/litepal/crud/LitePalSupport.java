// Small stand-in for LitePal (org.litepal), which no registry here serves: the base of the models
// kept in the database.
package org.litepal.crud;

import org.litepal.Store;

public class LitePalSupport {

    /** Inserts this model, or updates its row once it has an id; a new row's id goes into its `id` field. */
    public boolean save() {
        return Store.save(this);
    }
}
