package com.evlevio.videorotatetrial;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.TimeZone;

/**
 * Walks the MP4/QuickTime atom tree and records the file offset of each track's tkhd and stsd
 * atoms. It can rewrite a track's tkhd display matrix in place to change the rotation.
 */
public class Mp4Parser{
	public LinkedHashMap trackMaps;
	public String path;
	/**
	 * These buffers are static and shared by every instance, so two parses must not run at the
	 * same time.
	 */
	private static byte[] sizeBuf = new byte[4];
	private static byte[] typeBuf = new byte[4];
	private static byte[] longSizeBuf = new byte[8];
	public long fileLength;
	public String fileType;
	public int rotation; 
	public int videoTrackId;
	public int audioTrackId;
	private final LinkedHashMap trackCache;
	boolean initialized;
	private final HashSet containerAtoms;
	/**
	 * Only atoms listed here are descended into; any other atom's payload is skipped whole.
	 */
	private final String[] containerNames={"moov", "trak", "udta", "tref", "imap","mdia", "minf", "stbl", "edts", "mdra","rmra", "imag", "vnrp","dinf"};
	public int moovTrackCount;
	/**
	 * Units per second of the movie header, in which each tkhd duration is counted.
	 */
	public long timescale=1000;
	
	/**
	 * Entries are ordered a,b,c,d and indexed by rotation/90. They are written to matrix bytes 0,
	 * 4, 12 and 16.
	 */
	private final String[] rotationMatrices={"1,0,0,1","0,1,-1,0","-1,0,0,-1","0,-1,1,0"};//in 0,90,180,270 direction *65536
	/**
	 * Layout of a version-0 tkhd payload after its 8-byte header. Each entry is a name and a byte
	 * length, and offsets add up in order. For example, matrix starts 40 bytes in
	 * (1+3+4+4+4+4+4+8+2+2+2+2), and Width starts 76 bytes in. Version 1 widens both times and
	 * the duration to 8 bytes, so there each of these starts 12 bytes later.
	 */
	private final String[] trackFieldSpecs={"version,1" ,
											          "flag,3" ,
											          "creationTime,4" ,
											          "modificationTime,4" ,
											          "trackId,4" ,
											          "reserved1,4" ,
											          "duration,4" ,
											          "reserved2,8" ,
											          "layer,2" ,
											          "alternateGroup,2",
											          "volume,2" ,
											          "reserved3,2" ,
											          "matrix,36",
											          "Width,4" ,
											          "Height,4" };
	
	public Mp4Parser(Context context, String path)
    {containerAtoms=new HashSet();
        for(int i=0;i<containerNames.length;i++)
        {
      	  containerAtoms.add(containerNames[i]);
        }
    	this.path=path;
    	trackMaps = new LinkedHashMap();
    	trackCache=new LinkedHashMap();
    	fileType = "";
    	moovTrackCount=0;
    	initialized=false;
    }
    
    
    
    /**
     * Reads the bytes as a signed big-endian number, so a 4-byte value with its top bit set comes
     * out negative.
     */
    public static long bytesToLong(byte[] bytes)
	{
		return new BigInteger(bytes).longValue();
	}
    /**
     * Formats a length in milliseconds as HH:mm:ss, in UTC so that the local zone adds no offset.
     */
    public static String formatTimestamp(long durmsec){
	    Date date = new Date(durmsec);
	    SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
	    dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	    String dateText = dateFormat.format(date);
	    return dateText;
	    }
    /**
     * Returns null when fewer than four bytes remain at atomStart.
     */
    private String readFourCc(RandomAccessFile file,long atomStart) throws IOException
    {
    	String value=null;
		byte[] fourccBuf = new byte[4];
		
		file.seek(atomStart);
		int bytesread = file.read(fourccBuf,0,4);
		if (bytesread < 4) return value;
		
		value = new String(fourccBuf);
    return value;
	    
    }
    private String readStringAt(String key)
    {
    	String fourCC="";
    	if(trackMaps.containsKey(key))
    	{long atPos = 20L + (Long) trackMaps.get(key);
    	 
    	try {
 		
 		RandomAccessFile mFile = new RandomAccessFile(new File(path), "r");
 		fourCC = readFourCc(mFile, atPos);
 		mFile.close();
 		} 
 		catch (Exception e) {e.printStackTrace();}
    	
    	}
    	
    	return fourCC;
    }
    
    public static short bytesToShort(byte[] bytes)
	{
    	// Reads only the first two bytes, big-endian. For a 16.16 value this is the integer part,
    	// so 0x02800000 gives 640.
    	return ByteBuffer.wrap(bytes).getShort();
	}
    private int[] bytesToIntArray(byte[] bytes)
	{
    	// Sized for the 36-byte matrix, which holds nine ints.
    	int[] intArray= new int[10];
    	ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);

         for(int i=0; i<bytes.length/4; i++)
                intArray[i] = byteBuffer.getInt();
    	return intArray;
	}
    /**
     * The matrix is 3x3 in 16.16 fixed point, row by row: a b u / c d v / x y w. r keeps a,b / c,d
     * / x,y. Any pattern that is not a pure 0/90/180/270 rotation, such as scaled or mirrored,
     * returns -1.
     */
    public int computeRotation(LinkedHashMap trackFields)
    {
    	int [][] r = new int[3][2];
    	byte[] matrix=(byte[]) (trackFields.get("matrix"));
    	int[] matrixValues=bytesToIntArray(matrix);
    	int k=0;
    	for(int i=0;i<3;i++){
    		r[i][0]=matrixValues[k];
    		k=k+1;
    		r[i][1]=matrixValues[k];
    		// Skips the third column of each row.
    		k=k+2;
    		
    	}
    	// 90 degrees is b = 1 and c = -1, that is 65536 and -65536.
    	if(r[1][0]==-1*65536 && r[0][1]==65536){rotation=90; }
    	else if(r[0][0]==-1*65536 && r[1][1]==-1*65536){rotation=180;}
    	else if(r[1][0]==65536 && r[0][1]==-1*65536){rotation=270;}
    	else if(r[0][0]==65536 && r[1][1]==65536){rotation=0;}
    	else {rotation=-1;}
    	return rotation;
    }
    
   

    /**
     * Scans sibling atoms from treeStart up to atomEnd and descends into containers. It returns 1
     * on success, 3 to 5 when the size, type or 64-bit size is cut short, and 6 when a size is
     * negative or runs past the end of the file. Names build up as a path, for example
     * moov_trak_1_tkhd.
     */
    protected Integer parseAtoms(RandomAccessFile stream, String atom, long treeStart, long atomEnd)  throws IOException {
		long atomPosition = treeStart;
		while (atomPosition < atomEnd) {
			stream.seek(atomPosition);
			int bytesread = stream.read(sizeBuf, 0, sizeBuf.length);
			if (bytesread != sizeBuf.length) return 3;
			bytesread = stream.read(typeBuf, 0, typeBuf.length);
			if (bytesread != typeBuf.length) 
				return 4;
			
			
			String type = new String(typeBuf);
			long atomSize = new BigInteger(sizeBuf).longValue();
			// A size of 1 means a 64-bit size follows the type.
			if (atomSize == 1) {
				bytesread = stream.read(longSizeBuf, 0, longSizeBuf.length);
				if (bytesread != longSizeBuf.length) 
					return 5;
				
				
				atomSize = new BigInteger(longSizeBuf).longValue();
			}
			if (atomSize < 0 || atomSize+atomPosition > stream.length()) 
				return 6;
				
			// Sits after the 8- or 16-byte header, where any child atoms begin.
			long dataPosition = stream.getFilePointer();
			String atomName = atom + type;
		
			if (type.equals("ftyp")) 
			{
				// The major brand sits 8 bytes into ftyp.
				fileType = readFourCc(stream,8L + atomPosition);
			}
			if (type.equals("mvhd"))
			{
				// The timescale follows the version, flags and two times, which version 1 makes 8
				// bytes each.
				stream.seek(8L + atomPosition);
				stream.seek((stream.read() == 1 ? 28L : 20L) + atomPosition);
				timescale = stream.readInt() & 0xffffffffL;
			}
			//putting track maps
			if(atomName.equals("moov_trak"))
			{
				// Tracks are numbered from 1 in file order. A tkhd or stsd found under the nth
				// trak is stored as trak_n or stsd_n.
				moovTrackCount++;//key would increase itself for 2nd track
				atomName=atomName+"_"+moovTrackCount;
				
			}
			// endsWith matches at any depth, for example moov_trak_1_mdia_minf_stbl_stsd.
			if(atomName.endsWith("_tkhd"))
			{
				String name="trak_"+moovTrackCount;
				trackMaps.put(name, atomPosition);
			}
			if(atomName.endsWith("_stsd"))
			{
				String name="stsd_"+moovTrackCount;
				trackMaps.put(name, atomPosition);
			}
			
			// Check if we're dealing with a container atom
			if (containerAtoms.contains(type)) {
				// Children are bounded by the parent's end, so a child scan never reads past its
				// parent.
				Integer parseSize = parseAtoms(stream, atomName + "_",dataPosition,atomSize + atomPosition);
				if (parseSize != 1) 
					return parseSize;
			}
			// Make sure we don't have an infinite loop if this is an empty atom
			if (atomSize == 0) {
				// A size of 0 means the atom runs to the end of the file, so nothing follows it.
				atomPosition = stream.length();
			}
			else {
				atomPosition += atomSize;
			}
		}
		return 1;
	}
     /**
      * Needs parseFile and findVideoTrack to have run first. Returns null when the video track's
      * tkhd can't be read, and otherwise label/value rows in display order.
      */
     public ArrayList getDetails()
    {
    	ArrayList details= new ArrayList();
    	String[] item;
    	String trackname="trak_"+videoTrackId;
    	LinkedHashMap videotrack=readTrackFields(trackname);
			if(videotrack == null)
			{details=null;}
			else
			{	
				File videosPath = new File(path);
				item= new String[] {"Name:",videosPath.getName()};
				details.add(item);
				String videosDir = videosPath.getParent();
				videosDir=videosDir.replace("/mnt/", "");
				item= new String[] {"Path:",videosDir};
				details.add(item);
				item= new String[] {"Rotated:",String.format("%d\u00B0", rotation)};
				details.add(item);
			// Width and Height are 16.16 values, and bytesToShort keeps only the integer part.
			item= new String[] {"Dimensions:",String.format("%d x %d", bytesToShort((byte[]) videotrack.get("Width")),bytesToShort((byte[]) videotrack.get("Height")))};
			details.add(item);
			
			// 1048576 bytes is one MiB, so 5242880 bytes shows as "5.00 MB".
			item= new String[] {"Size:",String.format("%.2f MB", fileLength/1048576.0f)};
			details.add(item);
			// The duration counts units of the movie timescale.
			item= new String[] {"Duration:",formatTimestamp((long) (bytesToLong((byte[])(videotrack.get("duration"))) * 1000.0 / timescale))};
			details.add(item);
			item= new String[] {"Video type:", fileType };
			details.add(item);
			
			item= new String[] {"Video codec:", readStringAt("stsd_"+videoTrackId) };
			details.add(item);
			// audioTrackId is 3 - videoTrackId. An unknown key shows as "".
			item= new String[] {"Audio codec:", readStringAt("stsd_"+audioTrackId) };
			details.add(item);
			
			
			
			}
	    	
    	return details;
    }
  /**
   * Reads a track's tkhd fields once and caches the map. Returns null when the track is unknown,
   * the atom is short or reading fails. setRotation later edits this same cached map.
   */
  public 	LinkedHashMap readTrackFields(String trackname)
  {
	  LinkedHashMap trackFields=null;
	  if(!(trackMaps.containsKey(trackname)))
	  {trackFields=null;}
	  else if(trackCache.containsKey(trackname))
	  {
		trackFields=(LinkedHashMap)trackCache.get(trackname);
	  }
	  else{
	    trackFields= new LinkedHashMap();
		long bufferPos=(Long)trackMaps.get(trackname);
		RandomAccessFile mFile = null;
		try {
			
			mFile = new RandomAccessFile(new File(path), "r");
			int fieldCount=trackFieldSpecs.length;
			int fieldLength;
			String fieldName;
			// skip the atom size and type
			bufferPos += 8L;
			for (int i=0;i<fieldCount;i++)
			{
				String[] args=trackFieldSpecs[i].split(",");
				fieldName=args[0];
				fieldLength=Integer.parseInt(args[1]);
				// Version 1 keeps the two times and the duration in 8 bytes each.
				if ((fieldName.endsWith("Time") || fieldName.equals("duration")) && ((byte[]) trackFields.get("version"))[0] == 1)
					fieldLength=8;
				
				byte[] buffer=new byte[fieldLength];
				// Advances first and then seeks back by the length, so each read starts at the
				// field's first byte.
				bufferPos += fieldLength;
				mFile.seek(bufferPos - buffer.length);
				int bytesread = mFile.read(buffer);
				// A short atom yields null, and nothing is cached for it.
				if (bytesread < buffer.length) 
					return null;
			
				trackFields.put(fieldName, buffer);
			}
			trackCache.put(trackname, trackFields);
			} 
		catch (Exception e) {trackFields=null;}
		finally {
			// The file closes on every way out, the early return and a failed read too.
			try {if (mFile != null) mFile.close();} catch (IOException e) {}
		}
	  }
		return trackFields;

  }
  /**
   * newRotation must be 0, 90, 180 or 270, since it is divided by 90 to pick the entry. Only a, b,
   * c and d change, in the array itself, so the cached map changes too. Nothing reaches the file
   * until writeMatrix runs.
   */
  public void setRotation(LinkedHashMap trackFields,int newRotation)
  {
	  byte[] matrix=(byte[]) trackFields.get("matrix");
	  ByteBuffer intBuf = ByteBuffer.wrap(matrix);//actual itself, no need to put back [its a reference anyway]
	  // For example, 270 / 90 = 3 selects "0,-1,1,0".
	  int index = newRotation/90;
	  String[] logicalMatrix=rotationMatrices[index].split(",");
	  intBuf.putInt(0, Integer.parseInt(logicalMatrix[0])*65536);
	  intBuf.putInt(4, Integer.parseInt(logicalMatrix[1])*65536);
	  intBuf.putInt(12, Integer.parseInt(logicalMatrix[2])*65536);
	  intBuf.putInt(16, Integer.parseInt(logicalMatrix[3])*65536);
	  trackFields.put("matrix", matrix);
  }
  /**
   * Writes only the 36 matrix bytes back, 48 bytes past the tkhd start (60 for version 1), so the
   * file size does not change. Returns false for an unknown track or an I/O failure.
   */
  public boolean writeMatrix(LinkedHashMap trackFields,String trackname)
  {boolean result=false;
	  if(!(trackMaps.containsKey(trackname)) || trackFieldSpecs==null){result=false; }
	  else
      {
			long bufferPos=(Long)trackMaps.get(trackname);
			try {
				
				RandomAccessFile mFile = new RandomAccessFile(new File(path), "rw");
				int fieldCount=trackFieldSpecs.length;
				int fieldLength;
				String fieldName;
				// skip the atom size and type
				bufferPos += 8L;
				for (int i=0;i<fieldCount;i++)
				{
					String[] args=trackFieldSpecs[i].split(",");
					fieldName=args[0];
					fieldLength=Integer.parseInt(args[1]);
					// Version 1 keeps the two times and the duration in 8 bytes each.
					if ((fieldName.endsWith("Time") || fieldName.equals("duration")) && ((byte[]) trackFields.get("version"))[0] == 1)
						fieldLength=8;

					if(fieldName.contains("matrix"))
					{
						byte[] buffer=(byte[])trackFields.get(fieldName);
						mFile.seek (bufferPos );
						mFile.write(buffer);

					}
				
					// The offset adds up every field length, so the matrix lands after the fields
					// before it.
					bufferPos += fieldLength;
					
				}
				mFile.close();
			}
			catch(Exception e)
			{
				return false;
			}
	        result=true;
	      } 
		
	    
	  return result;
  }
  
  /**
   * Tries trak_1 and then trak_2, and the first with a nonzero size is taken as video. The return
   * value is the last name tried, even when neither matched.
   */
  public String findVideoTrack()
  {String trackvideo=null;
  	for(int i=1;i<=2;i++)
  	{
  		trackvideo="trak_"+i;
  		LinkedHashMap videotrack=readTrackFields(trackvideo);
  		
  		if(videotrack==null){continue;}
  		else
		{	
  			int width=0,height=0;
			if(videotrack.containsKey("Width")) 
			{ 
			width=bytesToShort((byte[]) videotrack.get("Width"));
			}
			if(videotrack.containsKey("Height"))
				{
					height= bytesToShort((byte[]) videotrack.get("Height"));
				}
			if(width+height>0)
			{videoTrackId=i;
			audioTrackId=3-i;
			break;}
			}
  		
  		
  	}
  	return trackvideo;
  	
  }
  /**
   * True only when the whole tree parses with status 1. It also fills fileLength, fileType and
   * trackMaps. moovTrackCount is never reset, so it runs once per instance.
   */
  public boolean parseFile() 
  {

	boolean result=false;
  
	try {
	
		RandomAccessFile mFile = new RandomAccessFile(new File(path), "r");
		
		
		fileLength=mFile.length();
				Integer parseStatus = parseAtoms(mFile, "", 0, mFile.length());
				mFile.close();
				if (parseStatus == 1) {
					result=true;
				} else {
					result=false;
		}
	} catch (Exception e) {
					result=false;
	}
	return result;
  }
    

}
