/*
 * Orders PDF files by name alphabetically without regard to case, so "b.pdf" and "B.pdf" compare
 * as equal.
 */
package app.listeners;

import java.util.Comparator;

import files.PdfFile;

public final class VideoItemNameComparator implements Comparator<PdfFile>
{
	@Override
	public final int compare(final PdfFile i1, final PdfFile i2)
	{
		return i1.name.compareToIgnoreCase(i2.name);
	}
}
