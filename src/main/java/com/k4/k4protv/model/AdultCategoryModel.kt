package com.k4.k4protv.model

/** A category whose content is blocked (adult) until the parental PIN is given. */
class AdultCategoryModel {
    /**
     * Kept as text, like the category ids of the stream models it is compared with.
     */
    var categoryID: String? = null
}
