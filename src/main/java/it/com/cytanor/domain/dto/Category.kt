/*
 * Category identified by id: two instances with the same `categoryId` are equal even if their
 * names differ, and `toString` returns the name for display.
 */
package it.com.cytanor.domain.dto

class Category(var categoryId: Int, var name: String) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other is Category) {
            return this.categoryId == other.categoryId || super.equals(other)
        }
        return false
    }

    /**
     * The hash comes from the mutable `categoryId`, so changing it while the object sits in a
     * hash-based collection makes it unfindable there.
     */
    override fun hashCode(): Int {
        return categoryId
    }

    override fun toString(): String {
        return this.name
    }
}
