/*
 * MP4 sample entry of type stpp: reserved bytes, a data reference index, three zero-terminated
 * strings, then child boxes. getBox writes those parts in order, and getSize has to count the same
 * bytes. parse reads the fields back in that order and passes the rest of the content to the
 * container.
 */
package app.mp4.subtitle;

import com.coremedia.iso.BoxParser;
import com.coremedia.iso.IsoTypeReader;
import com.coremedia.iso.IsoTypeWriter;
import com.googlecode.mp4parser.DataSource;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;

public class TtmlSampleEntry extends com.coremedia.iso.boxes.sampleentry.AbstractSampleEntry {

	public String namespace = "";
    public String schemaLocation = "";
    public String auxiliaryMimeTypes = "";

    public TtmlSampleEntry() {
		super("stpp");
	}

	@Override
	public void getBox(WritableByteChannel writableByteChannel) throws IOException {
		writableByteChannel.write(getHeader());
	       // 6 reserved bytes, a 2-byte index, the three strings and one terminator each. With
	       // namespace "abc" and the other two strings empty this is 6 + 2 + 3 + 3 = 14.
	       ByteBuffer byteBuffer = ByteBuffer.allocate(
			   6 + 
			   2 + 
			   namespace.length() +
			   schemaLocation.length() +
			   auxiliaryMimeTypes.length() +
			   3
		   );
	       // The skipped bytes keep the zeros that ByteBuffer.allocate fills in.
	       byteBuffer.position(6);
	       IsoTypeWriter.writeUInt16(byteBuffer, dataReferenceIndex);
	       IsoTypeWriter.writeZeroTermUtf8String(byteBuffer, namespace);
	       IsoTypeWriter.writeZeroTermUtf8String(byteBuffer, schemaLocation);
	       IsoTypeWriter.writeZeroTermUtf8String(byteBuffer, auxiliaryMimeTypes);
	       // Rewinding makes the channel write from byte 0 through the whole buffer.
	       byteBuffer.rewind();
	       writableByteChannel.write(byteBuffer);
	       writeContainer(writableByteChannel);
	}

	@Override
	public long getSize() {
		long size = getContainerSize();
		size += 
		6 + 
		2 + 
		namespace.length()+
		schemaLocation.length()+
		auxiliaryMimeTypes.length()+
		3
		;
        
		// Header is 8 bytes, or 16 when largeBox is set or the total would reach 2^32. A body of
		// 100 gives 108.
		size += largeBox || 8 + size >= 4294967296L ? 16 : 8 ;
		return size;
	}

	@Override
	public void parse(DataSource dataSource, ByteBuffer header, long contentSize, BoxParser boxParser) throws IOException {
		// Reads 8 bytes, skips the first 6 and takes the 16-bit data reference index from the last
		// two.
		ByteBuffer byteBuffer = ByteBuffer.allocate(8);
		dataSource.read((ByteBuffer)byteBuffer.rewind());
		byteBuffer.position(6);
		dataReferenceIndex = IsoTypeReader.readUInt16(byteBuffer);
		
		long position  = dataSource.position();
		// Each string is read from a 1024-byte window at the current position; the source is then
		// moved past the string and its terminator, so namespace "ab" puts the next read at
		// position + 3.
		byteBuffer = ByteBuffer.allocate(1024);
		dataSource.read((ByteBuffer)byteBuffer.rewind());
		namespace  = IsoTypeReader.readString((ByteBuffer)byteBuffer.rewind());
		
		dataSource.position(position + namespace.length() + 1);
		dataSource.read((ByteBuffer)byteBuffer.rewind());
		schemaLocation  = IsoTypeReader.readString((ByteBuffer)byteBuffer.rewind());
		
		dataSource.position(position + namespace.length() + schemaLocation.length() + 2);
		dataSource.read((ByteBuffer)byteBuffer.rewind());
		auxiliaryMimeTypes  = IsoTypeReader.readString((ByteBuffer)byteBuffer.rewind());
		
		dataSource.position(position + namespace.length() + schemaLocation.length() + auxiliaryMimeTypes.length() + 3);

		// Starts from the bytes still unread in the header buffer.
		int remaining = header.remaining();

		remaining +=
		namespace.length()+
		schemaLocation.length()+
		auxiliaryMimeTypes.length()+
		3;
		
		// Children get what is left of contentSize. With contentSize 50, nothing left in the
		// header, namespace "ab" and the other strings empty, that is 50 - (2 + 3) = 45.
		initContainer(dataSource, contentSize - remaining , boxParser);
	}
}
