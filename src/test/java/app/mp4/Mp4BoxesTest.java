/*
 * Checks two mp4 box classes with isoparser. A TtmlSampleEntry is written to bytes and parsed back
 * through a parser that expects the "stpp" type, and it must keep its strings, its data reference
 * index and its size. A SampleEncryptionBox is checked for its pairs, iv, size, text form,
 * equality and hash code.
 */
package app.mp4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.coremedia.iso.AbstractBoxParser;
import com.coremedia.iso.boxes.Box;
import com.googlecode.mp4parser.MemoryDataSourceImpl;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.nio.channels.Channels;

import app.mp4.encryption.SampleEncryptionBox;
import app.mp4.subtitle.TtmlSampleEntry;

/** The mp4 box classes, written and read with isoparser. */
public class Mp4BoxesTest {

    @Test
    public void ttmlSampleEntryWrittenAndParsedBackKeepsItsStringsAndDataReferenceIndex() throws Exception {
        TtmlSampleEntry entry = new TtmlSampleEntry();
        entry.namespace = "http://www.w3.org/ns/ttml";
        entry.schemaLocation = "http://www.w3.org/ns/ttml ttml.xsd";
        entry.auxiliaryMimeTypes = "image/png";
        entry.setDataReferenceIndex(7);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        entry.getBox(Channels.newChannel(out));
        // getSize must equal the number of bytes actually written, so the size the box declares
        // matches its content.
        assertEquals(entry.getSize(), out.size());

        // The anonymous parser only supplies createBox. It asserts the type read from the header
        // and returns an empty entry, which parseBox then fills from the bytes; the parent is null
        // because the box is read on its own.
        Box box = new AbstractBoxParser() {
            @Override
            public Box createBox(String type, byte[] userType, String parent) {
                assertEquals("stpp", type);
                return new TtmlSampleEntry();
            }
        }.parseBox(new MemoryDataSourceImpl(out.toByteArray()), null);
        TtmlSampleEntry lida = (TtmlSampleEntry) box;
        assertEquals(entry.namespace, lida.namespace);
        assertEquals(entry.schemaLocation, lida.schemaLocation);
        assertEquals(entry.auxiliaryMimeTypes, lida.auxiliaryMimeTypes);
        assertEquals(7, lida.getDataReferenceIndex());
        // The entry that was read reports the same size as the bytes it came from.
        assertEquals(out.size(), lida.getSize());
    }

    @Test
    public void sampleEncryptionEntryKeepsItsIvAndPairsAndItsSizeEqualityAndTextAgree() {
        SampleEncryptionBox a = entry(new byte[]{0, 0, 0, 0, 0, 0, 0, 1});
        assertEquals(5, a.pairs[0].getIndex());
        assertEquals(40000, a.pairs[0].getValue());
        assertEquals(200, a.pairs[1].getIndex());
        assertEquals(100, a.pairs[1].getValue());
        assertEquals(40000, a.pairs[2].getIndex());
        // 3,000,000,000 is larger than the int range, so the pair's value must keep more than 32
        // bits to pass.
        assertEquals(3_000_000_000L, a.pairs[2].getValue());
        assertArrayEquals(new byte[]{0, 0, 0, 0, 0, 0, 0, 1}, a.iv);
        // The expected size is 8 + 2 + 3 × 6 = 28; the 8 matches the iv's length and the 3 matches
        // the number of pairs.
        assertEquals(8 + 2 + 3 * 6, a.getSize());
        // The iv is printed as hex digits and each pair as P(index|value), in array order.
        assertEquals("Entry{iv=0000000000000001, pairs=[P(5|40000), P(200|100), P(40000|3000000000)]}", a.toString());

        SampleEncryptionBox b = entry(new byte[]{0, 0, 0, 0, 0, 0, 0, 1});
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        // an iv of other bytes (here shorter, the same number) is another iv
        assertNotEquals(a, entry(new byte[]{0, 0, 0, 0, 0, 0, 1}));
        // Changing one pair's value from 100 to 101 breaks equality, so equals compares the
        // contents of the pairs.
        b.pairs[1] = b.createPair(200, 101);
        assertNotEquals(a, b);
        // no iv and no pairs
        assertEquals(new SampleEncryptionBox(), new SampleEncryptionBox());
        assertEquals(0, new SampleEncryptionBox().getSize());
    }

    /**
     * Builds an entry with the given iv and the same three pairs each time, so two calls with
     * equal ivs give equal entries.
     */
    private static SampleEncryptionBox entry(byte[] iv) {
        SampleEncryptionBox e = new SampleEncryptionBox();
        e.iv = iv;
        e.pairs = new SampleEncryptionBox.Pair[]{e.createPair(5, 40000), e.createPair(200, 100), e.createPair(40000, 3_000_000_000L)};
        return e;
    }
}
