/*
 * Lists PDF files by name and path in a RecyclerView. On each bind, the row's card gets a tap
 * listener that opens the file and a long-press listener that offers share and delete, and both
 * receive the same listener object. items is filled from outside, and this class never notifies
 * the view of changes.
 */
package app.gallery;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.quavilio.pdftovideoconverter_pdf2mp4.R;
import ru.quavilio.pdftovideoconverter_pdf2mp4.activity.PdfListOwner;
import files.PdfFile;

public final class PdfAdapter extends RecyclerView.Adapter {
    public final ArrayList<PdfFile> items = new ArrayList<>();
    public final PdfItemListener listener;

    /**
     * The owner is stored as a PdfItemListener, and both click listeners cast it back to
     * PdfListOwner.
     */
    public PdfAdapter(PdfListOwner pdfListOwner) {
        this.listener =  pdfListOwner;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup recyclerView, int viewType) {
        return new PdfViewHolder(LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.recylcer_pdf, recyclerView, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        PdfViewHolder pdfViewHolder = (PdfViewHolder) viewHolder;
        PdfFile pdfFile = this.items.get(i);
        pdfViewHolder.fileNameText.setText(pdfFile.name);
        pdfViewHolder.pathText.setText(pdfFile.path);
        // Rows are reused, so new listeners are bound on every bind for the file now shown.
        pdfViewHolder.cardLayout.setOnClickListener(new PdfOpenClickListener(this.listener, pdfFile));
        pdfViewHolder.cardLayout.setOnLongClickListener(new PdfLongClickListener(this.listener, pdfFile));
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Declares no methods, so it serves only as the type of the listener field.
     */
    public interface PdfItemListener {
    }

    public final static class PdfViewHolder extends RecyclerView.ViewHolder {
        public final TextView fileNameText;
        public final TextView pathText;
        public final LinearLayout cardLayout;

        public PdfViewHolder(View view) {
            super(view);
            this.fileNameText = view.findViewById(R.id.tv_filename);
            this.pathText = view.findViewById(R.id.tv_path);
            this.cardLayout = view.findViewById(R.id.card_layout);

        }
    }
}
