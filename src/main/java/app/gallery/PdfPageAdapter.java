/*
 * Shows rendered PDF pages in a RecyclerView, each with a checkbox, and tracks the checked pages
 * in selectedPaths. A box's checked state is recomputed on every bind from whether selectedPaths
 * contains the entry, so it depends on how FileEntry defines equality. Taps on the checkbox go to
 * MultiActionClickListener with action code 1, and taps on the image report the page path through
 * PageSelectListener.
 */
package app.gallery;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import utils.BitmapDecoder;
import app.listeners.FileSelectionListener;
import app.listeners.MultiActionClickListener;
import app.listeners.PermissionResultListener;
import ru.quavilio.pdftovideoconverter_pdf2mp4.R;
import files.FileEntry;

public final class PdfPageAdapter extends RecyclerView.Adapter {
    public final PageSelectListener listener;
    public final ArrayList<FileEntry> items = new ArrayList<>();
    public final ArrayList<FileEntry> selectedPaths = new ArrayList<>();

    public interface PageSelectListener {
        void onPageSelected(String str);
    }

    /**
     * Starts with every page selected.
     */
    public PdfPageAdapter(ArrayList<FileEntry> arrayList, FileSelectionListener fileSelectionListener) {
        this.items.addAll(arrayList);
        this.selectedPaths.addAll(arrayList);
        this.listener = fileSelectionListener;
    }

    /**
     * Copies both lists into the adapter's own lists, so later changes to the caller's lists do
     * not reach the adapter.
     */
    public PdfPageAdapter(ArrayList<FileEntry> arrayList, ArrayList<FileEntry> selected, PageSelectListener permissionResultListener) {
        this.items.addAll(arrayList);
        this.selectedPaths.addAll(selected);
        this.listener = permissionResultListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup recyclerView, int viewType) {
        return new PageViewHolder(LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.recycler_pdf_page, recyclerView, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        PageViewHolder pageViewHolder = (PageViewHolder) viewHolder;
        FileEntry item = this.items.get(i);
        BitmapFactory.Options options = BitmapDecoder.decodeBounds(item.path);
        BitmapFactory.Options options2 = new BitmapFactory.Options();
        // The sample size targets a quarter of the screen in each direction, for example 270x480
        // on a 1080x1920 screen. Bounds are read first so no full-size bitmap is decoded.
        options2.inSampleSize = BitmapDecoder.calculateInSampleSize(options, BitmapDecoder.screenWidth() / 4, BitmapDecoder.screenHeight() / 4);
        Bitmap decodeFile = BitmapFactory.decodeFile(item.path, options2);
        pageViewHolder.image.setImageBitmap(decodeFile);
        pageViewHolder.checkBox.setChecked(pageViewHolder.adapter.selectedPaths.contains(item));
        // No change listener is left on the box; toggling is handled by the click listener bound
        // next.
        pageViewHolder.checkBox.setOnCheckedChangeListener(null);
        pageViewHolder.checkBox.setOnClickListener(new MultiActionClickListener(pageViewHolder, 1, item));

        pageViewHolder.image.setOnClickListener(new PageClickListener(pageViewHolder, item));

    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * The adapter field gives listeners access to selectedPaths and the page listener.
     */
    public final class PageViewHolder extends RecyclerView.ViewHolder {
        public final PdfPageAdapter adapter = PdfPageAdapter.this;
        public final CheckBox checkBox;
        public final ImageView image;

        public PageViewHolder(View view) {
            super(view);
            this.image = (ImageView) view.findViewById(R.id.iv_image);
            this.checkBox =  (CheckBox)view.findViewById(R.id.cb_image);
        }
    }

}
