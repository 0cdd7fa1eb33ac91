// Stand-in for com.futuremind.recyclerviewfastscroll.SectionTitleProvider of the RecyclerView fast-scroll
// library (the real library is not available here).
package com.futuremind.recyclerviewfastscroll;

/**
 * Gives the title shown in the fast-scroll bubble for a list position.
 */
public interface SectionTitleProvider {
    String getSectionTitle(int position);
}
