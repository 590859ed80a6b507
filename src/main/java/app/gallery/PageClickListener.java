/*
 * On a tap, passes the path of the page this listener was built with to the PageSelectListener of
 * the adapter that owns the view holder.
 */
package app.gallery;

import android.view.View;

import files.FileEntry;

public final class PageClickListener implements View.OnClickListener {
    public final PdfPageAdapter.PageViewHolder holder;
    public final FileEntry page;

    @Override
    public void onClick(View view) {
        this.holder.adapter.listener.onPageSelected(this.page.path);
    }

    public PageClickListener(PdfPageAdapter.PageViewHolder pageViewHolder, FileEntry fileEntry) {
        this.holder = pageViewHolder;
        this.page = fileEntry;
    }
}
