// Stand-in for red5-server's FileProvider (its FileProvider(File) form is not served; red5-server
// has only FileProvider(IScope, File)): reads an FLV file tag by tag and hands each tag out as an
// RTMPMessage (VideoData, AudioData or Notify of red5-server-common) with the tag's timestamp.
package org.red5.server.stream.provider;

import org.apache.mina.core.buffer.IoBuffer;
import org.red5.server.messaging.IMessage;
import org.red5.server.messaging.IPipe;
import org.red5.server.net.rtmp.event.AudioData;
import org.red5.server.net.rtmp.event.IRTMPEvent;
import org.red5.server.net.rtmp.event.Notify;
import org.red5.server.net.rtmp.event.VideoData;
import org.red5.server.stream.message.RTMPMessage;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Pulls the tags of one FLV file in order. The file is opened on the first pull and closed at its
 * end, where pullMessage returns null.
 */
public class FileProvider {

    private static final int TAG_AUDIO = 8;
    private static final int TAG_VIDEO = 9;
    private static final int TAG_SCRIPT = 18;

    private final File file;
    private DataInputStream in;
    private boolean ended;

    public FileProvider(File file) {
        this.file = file;
    }

    /**
     * The next audio, video or script tag as an RTMPMessage, skipping other tag types; null at the
     * end of the file. The pipe is not used.
     *
     * @throws IOException when the file cannot be read or is not an FLV file
     */
    public synchronized IMessage pullMessage(IPipe pipe) throws IOException {
        if (ended) {
            return null;
        }
        if (in == null) {
            openAndSkipHeader();
        }
        while (true) {
            int type;
            try {
                // PreviousTagSize (4 bytes) stands before every tag, and after the last one.
                in.readInt();
                type = in.read();
            } catch (EOFException e) {
                type = -1;
            }
            if (type < 0) {
                close();
                return null;
            }
            int size = readUInt24();
            // Timestamp: 24 lower bits, then 8 upper bits.
            int timestamp = readUInt24() | (in.readUnsignedByte() << 24);
            readUInt24(); // stream id, always 0
            byte[] data = new byte[size];
            in.readFully(data);
            IRTMPEvent body;
            switch (type & 0x1f) {
                case TAG_AUDIO:
                    body = new AudioData(IoBuffer.wrap(data));
                    break;
                case TAG_VIDEO:
                    body = new VideoData(IoBuffer.wrap(data));
                    break;
                case TAG_SCRIPT:
                    body = new Notify(IoBuffer.wrap(data));
                    break;
                default:
                    continue;
            }
            body.setTimestamp(timestamp);
            return RTMPMessage.build(body, timestamp);
        }
    }

    /**
     * Checks the "FLV" signature and moves past the header, whose length is in its last field.
     */
    private void openAndSkipHeader() throws IOException {
        in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
        byte[] signature = new byte[3];
        in.readFully(signature);
        if (signature[0] != 'F' || signature[1] != 'L' || signature[2] != 'V') {
            close();
            throw new IOException("Not an FLV file: " + file);
        }
        in.readUnsignedByte(); // version
        in.readUnsignedByte(); // audio/video flags
        int headerSize = in.readInt();
        in.skipBytes(headerSize - 9);
    }

    private int readUInt24() throws IOException {
        return (in.readUnsignedByte() << 16) | (in.readUnsignedByte() << 8) | in.readUnsignedByte();
    }

    private void close() throws IOException {
        ended = true;
        if (in != null) {
            in.close();
        }
    }
}
