package color;

/**
 * Chroma sampling of a sequence header (chroma_format_idc 0 to 3).
 */
public enum ChromaFormat {
    MONOCHROME,
    YUV420,
    YUV422,
    YUV444
}
