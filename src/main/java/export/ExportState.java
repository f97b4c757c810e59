package export;

/**
 * The state of one export in VideoEncodeService, used as a lock: state 1 lets the export start,
 * outputPath is the file it claimed (null until then).
 */
public class ExportState {
    public int state = 0;
    public String outputPath = null;
}
