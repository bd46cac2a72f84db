package in.dormero.android.models;

/**
 * Otto event: Talky recording that was started by EmulateTalkyRecordingStart is over.
 */
public class EmulateTalkyRecordingOver {
}
