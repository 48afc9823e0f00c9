/*
 * Loads game resources by integer id and caches the resulting byte arrays and strings in a shared
 * Hashtable. A resource comes either from a single resource file named by the id's low 15 bits in
 * hex, or from an aggregate bundle whose table of contents and offsets are read into static
 * fields. init must run first, because meta-object lookups, locale selection and locale-bundle
 * resolution read the arrays it fills. getResource and getString check the cache and then call
 * _getResourceStream, which reopens or skips forward in the one open aggregate stream. All state
 * is static and shared, and mStrmData and mDataSize describe only the most recently opened stream.
 */
package com.nordanix.android.thawk11;

import glu.me2android.GameLet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

// RESOURCE IDs :
// bit 30       : sticky bit.
// bit 29       : bundle bit.
// bits 24-28   : type.
//
// _bundles_ :
// bits 16-23   : aggregate id (0xff means the current locale bundle)
// bits 0-14    : resource id

public class ResMgr {

    /**
     * Keeps the aggregate id (bits 16-23) and resource id (bits 0-14) from the layout above. It is
     * passed as the sort mask in cacheLoadOptimal.
     */
    public static final int  MASK_SORT_OPTIMAL_LOAD = 0x00FF7FFF;

    /**
     * Set to -1 by _getResourceStream, and to the array length by getResourceStream when the
     * stream is served from a cached array.
     */
    public static int        mDataSize;         // size of last data read
    /**
     * Non-null when the last stream is backed by an in-memory array (a cached resource or a bundle
     * entry); null for a single-file stream.
     */
    public static byte[]     mStrmData;         // data of last stream retrieved
    /**
     * Chunk buffer used by getResource when reading a stream of unknown length, 128 bytes per read
     * call.
     */
    private static byte[]    mBuffer = new byte[128]; // buffer to speed up reading input streams
    public static int[]      mMetaData;         // meta data
    /**
     * Keyed by an Integer of id & 0x7fff, so ids differing only in the type, bundle, sticky or
     * aggregate bits share one entry.
     */
    public static Hashtable  mCache = new Hashtable(); // resource cache

    public static int        mProgressDone;     // resource pre-load progress
    public static int        mProgressTotal;    // resource pre-load progress
    /**
     * While true, getResourceSet sleeps in 100 ms steps before loading each key.
     */
    public static boolean    mPaused;           // load paused or started

    /**
     * When true, getString returns the decimal id for any id that resolves through the current
     * locale bundle.
     */
    public static boolean    mTestLocalisation; // for localisation testing only

    public static int        mLocaleIndex;      // current locale
    public static String[]   mLocaleNames;      // locales (empty means not used)
    public static String[]   mLocaleDisplay;    // locale display name
    /**
     * For each locale, the low 15 bits give the aggregate used when an id carries aggregate id
     * 0xff.
     */
    public static int[]      mLocaleBundles;    // locale bundles (empty means not used)

    /**
     * When true, _cacheGet removes each entry it returns and _cachePut stores nothing.
     */
    public static boolean    mCacheFreeOnGet;
    /**
     * Holds id & 0x7fff of the open aggregate; reset to -1 after a failed read so the next bundle
     * request reopens it.
     */
    public static int        mCurrentAggrID;    // currently open aggregate bundle

    public static DataInputStream    mAggrStream;      // keeps aggregate input stream open
    /**
     * Bytes consumed from the start of the aggregate stream; the reader only moves forward, so an
     * earlier offset needs a reopen.
     */
    public static int                mAggrStreamOffset;// current offsets of reader
    public static int[]              mAggrTOC;         // aggregate resource index table
    /**
     * One entry longer than mAggrTOC: entry i+1 minus entry i is the byte length of entry i.
     */
    public static int[]              mAggrOffsets;     // aggregate resource index table

    //---------------------------------------------------------------------
    public static void init(){
        try { // load data from initialisation streams
            _initCompressedIds();
            // The fields below must be read in exactly this order: an int count, that many
            // meta-data ints, an unsigned byte locale count, then for each locale a UTF name, a
            // UTF display name and an int bundle id.
            DataInputStream diStrm = _getResourceStream(0x20160107);


            // read meta data
            mMetaData = new int[diStrm.readInt()];
            int i;
            for (i=0; i<mMetaData.length; i++ )
                mMetaData[i] = diStrm.readInt();

            // read locales
            int localeCount = diStrm.readUnsignedByte();
            mLocaleNames   = new String[localeCount];
            mLocaleDisplay = new String[localeCount];
            mLocaleBundles = new int[localeCount];
            for (i=0; i<localeCount; i++ ){
                mLocaleNames[i]   = diStrm.readUTF();
                mLocaleDisplay[i] = diStrm.readUTF();
                mLocaleBundles[i] = diStrm.readInt();
            }

            closeStream(diStrm);
        } catch(IOException e){_exception(e,"Cannot read INIT_DATA",0x20160107);}
    }

    //---------------------------------------------------------------------
    public static void setLocale(String localeName) {
        // Any name not found, null included, leaves index 0, the first locale read by init.
        mLocaleIndex = 0;
        for (int i=0; i<mLocaleNames.length; i++)
            if (mLocaleNames[i].equals(localeName)) {
                mLocaleIndex = i;
                break;
            }

        // Cached entries are keyed by low bits only, so data read from the previous locale bundle
        // would otherwise keep being returned.
        cacheClear();
    }

    //---------------------------------------------------------------------
    // General resource management (static)
    //---------------------------------------------------------------------

    //---------------------------------------------------------------------
    public static byte[] getResource(int id){
        // Type bits 24-28 equal to 6 mark an indirection: for example 0x06000003 is replaced by
        // mMetaData[3] before any cache or stream lookup.
        if ((id & 0x1f000000)==0x06000000) // meta object
            id = mMetaData[id & 0x7fff];

        byte[] data;
        Object obj = _cacheGet(id);

        // A String cached by getString under the same key fails this test, so the bytes are read
        // again and the String is overwritten by them.
        if (obj instanceof byte[]) // if cached object is of correct type
            data = (byte[])obj;
        else { // else, read resource from stream
            data = null;
            DataInputStream diStrm = _getResourceStream(id);
            try {
                if (diStrm==null)
                    data=null;

                else if (mStrmData!=null) { // if internal data block is used
                    data = mStrmData;
                    closeStream(diStrm);

                } else if (mDataSize<0) { // if stream not of fixed length
                    int read;
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();

                    while (true){
                        if ((read=diStrm.read(mBuffer))==-1) break;
                        baos.write(mBuffer,0,read);
                    }

                    data = baos.toByteArray();

                    baos.close();
                    closeStream(diStrm);

                } else // simple solution
                    data = GluIO.readByteArray(diStrm,mDataSize);

                // _cachePut ignores null, so a missing resource is not cached and is looked up
                // again next time.
                _cachePut(id,data);
            } catch (IOException e) {
            	_exception(e,"Cannot get resource",id);
            }
        }

        return data;
    }

    //---------------------------------------------------------------------
    public static DataInputStream getResourceStream(int id) {

        if ((id & 0x1f000000)==0x06000000) // meta object
            id = mMetaData[id & 0x7fff];

        DataInputStream diStrm;
        Object obj = _cacheGet(id);

        // A cached array is wrapped in a new stream, and mDataSize gives callers its length;
        // callers still close the stream as usual.
        if (obj instanceof byte[]) { // use internal data block
            mStrmData =(byte[])obj;
            mDataSize = mStrmData.length;
            diStrm = new DataInputStream(new ByteArrayInputStream(mStrmData));

        } else // read from input stream
            diStrm = _getResourceStream(id);

        return diStrm;
    }

    //---------------------------------------------------------------------
    private static DataInputStream _getResourceStream(int id) {
        // Reset first so that callers can tell afterwards whether this stream is backed by an
        // array.
        mDataSize = -1;
        mStrmData = null;

        InputStream iStrm;
        DataInputStream diStrm = null;

        try {

            if ((id & 0x20000000)!=0) { // resource in bundle

                int aggrID = (id & 0x00ff0000)>>>16;   // aggregate bundle id
                int realID = id & 0x7fff; // resource id

                // For example, id 0x20FF0012 uses the current locale's bundle and looks up entry
                // 0x12 in it.
                if (aggrID == 0xff) // if locale
                    aggrID = (mLocaleBundles[mLocaleIndex]&0x7fff);

                // Reopening only on change lets consecutive entries of one aggregate share a
                // single stream.
                if (aggrID!=mCurrentAggrID) // different aggregate requested
                    openAggregate(aggrID);

                // Searches backward, so if an entry id appears twice in the TOC the later position
                // wins.
                int i=mAggrTOC.length;
                while (--i>=0 && (mAggrTOC[i]&0x7fff)!=realID)
                    ;

                int offset  = mAggrOffsets[i];
                int length  = mAggrOffsets[i+1]-offset;

                // re-open if needed
                if (offset<mAggrStreamOffset)
                    openAggregate(aggrID);

                // Stored offsets count from the aggregate start: an entry at 120 with the reader
                // at 100 skips 20 bytes; skip may move fewer bytes than asked, hence the loop.
                offset -= mAggrStreamOffset;
                while (offset>0) // position reader
                    offset -= mAggrStream.skip(offset);

                // A zero-length entry becomes a single zero byte, which getString turns into an
                // empty string.
                if (length==0) // copy data to internal block
                    mStrmData = new byte[1];
                else
                    mStrmData = GluIO.readByteArray(mAggrStream,length);

                diStrm = new DataInputStream(new ByteArrayInputStream(mStrmData));
                // Records where the reader now stands, so the next entry in file order needs no
                // reopen.
                mAggrStreamOffset = mAggrOffsets[i+1]; // update offset

            } else {  // single resource file
                // For example, an id whose low 15 bits are 0x1a opens the resource named "1a";
                // Integer.toHexString gives lowercase digits without leading zeros.
                iStrm = GameLet.getResourceAsStream(
                    Integer.toHexString(id & 0x7fff)
                );
                if (iStrm!=null){
                    diStrm = new DataInputStream(iStrm);
                }
            }
        }
        catch(IOException e)
        	{
        	// Where the reader stopped is unknown, so the next entry reopens the aggregate.
        	mCurrentAggrID = -1;
        	_exception(e,"Cannot read bundle entry",id);
        	}
        catch(OutOfMemoryError me) {
            // The cache is cleared and the read retried once; if memory runs out again, the cache
            // is now empty and the error is rethrown.
            if (mCache.size()>0)
            {
                cacheClear();
                diStrm = _getResourceStream(id);
            }
            else
                throw me;
        }

        return diStrm;
    }

    //---------------------------------------------------------------------
    public static void closeStream(DataInputStream diStrm) throws IOException {
        diStrm.close();
    }

    //---------------------------------------------------------------------
    public static void openAggregate(int id) {
        try {
            if (mAggrStream!=null)
                mAggrStream.close();

            // Kept to the low 15 bits so it compares equal to the aggregate id computed in
            // _getResourceStream.
            mCurrentAggrID = id & 0x7fff;

            // The aggregate has no bundle bit here, so it comes from the cache or from a single
            // resource file.
            mAggrStream = getResourceStream(mCurrentAggrID);

            int     flags       = mAggrStream.readUnsignedShort();
            boolean consecTOC   = (flags&0x8000)!=0;
            boolean wideOffsets = (flags&0x4000)!=0;
            int     aggCount    = mAggrStream.readUnsignedShort();

            mAggrTOC     = new int[aggCount];
            mAggrOffsets = new int[aggCount+1];
            // Header bytes consumed so far: the two shorts, two bytes per offset and the final
            // int. For example, 3 narrow entries with a consecutive TOC give 4+6+4 and then +2 for
            // the base id, which is 16.
            mAggrStreamOffset=4+aggCount*2+4;

            if (wideOffsets) mAggrStreamOffset += aggCount*2;

            int baseID   = 0;
            if (consecTOC) {
                baseID = mAggrStream.readUnsignedShort();
                mAggrStreamOffset += 2;
            }

            for (int i=0; i<aggCount; i++){
                if (consecTOC)
                    mAggrTOC[i] = baseID + i;
                else {
                    mAggrTOC[i] = mAggrStream.readUnsignedShort();
                    mAggrStreamOffset += 2;
                }
                // Each TOC entry becomes a full bundle id (bundle bit, aggregate id, entry id),
                // which getCollection hands out as keys.
                mAggrTOC[i] |= (mCurrentAggrID << 16) | 0x20000000;

                mAggrOffsets[i]=wideOffsets?
                    mAggrStream.readInt():
                    mAggrStream.readUnsignedShort();
            }
            // The terminating int gives the end offset used to compute the length of the last
            // entry.
            mAggrOffsets[aggCount] = mAggrStream.readInt();

        }
        catch(IOException e){
            // Not left current with a half-read TOC: the next request opens it again.
            mCurrentAggrID = -1;
            _exception(e,"Aggregate TOC seems corrupt",id);
        }

    }

    //---------------------------------------------------------------------
    // Content specific resource handling
    //---------------------------------------------------------------------

    //---------------------------------------------------------------------
    public static String getString(int id){
    	// Only ids with the bundle bit and aggregate id 0xff, meaning locale strings, are replaced
    	// in test mode.
    	if (mTestLocalisation && (id & 0x20000000)!=0 && (id & 0x00ff0000)>>>16==0xff)
        {

        	return String.valueOf(id);
        }
        else if (id==0 || id==0x7fff) return null;
        try{
            // if cached return cache object if of correct type
            Object obj = _cacheGet(id);
            if (obj instanceof String)
                return (String)obj;

            // else create, cache and return string.
            byte[] data;
            // Bytes cached by getResource are decoded here without reading the stream again.
            if (obj instanceof byte[])
                data = (byte[])obj;
            else
                data = getResource(id);

            // A single zero byte is the stored form of an empty entry, so it is decoded as "".
            String result = (data.length==1 && data[0]==0)?
                "":
                new String(data,"UTF-8");
                
            // The decoded String replaces the cached bytes under the same key, so later calls skip
            // decoding.
            _cachePut(id,result);
            return result;
            
        }catch(Exception e){
        	// Any failure, including a null array from getResource, ends up returning null.
        	_exception(e,"Cannot read String",id);
        }
        
        return null;
    }

    //---------------------------------------------------------------------
    // General resource grouping and set management (static)
    //---------------------------------------------------------------------

    //---------------------------------------------------------------------
    public static int[] getCollection(int id){

        int[] keys;

        // primary collections
        if ((id & 0x1f000000)==0x05000000)
            try{
                // Type 5 ids hold a serialized int array read by GluIO.initArrayInt.
                DataInputStream diStrm = getResourceStream(id);
                keys = GluIO.initArrayInt(diStrm);
                closeStream(diStrm);
                return keys;
            }catch(Exception e){
            	// After a failure, the type 5 id fails the type 8 check below, so the result is
            	// the one-element array holding the id.
            	_exception(e,"Cannot load keyset",id);
            }

        // resource set
        if ((id & 0x1f000000)==0x08000000) {
            // Type 8 ids name an aggregate, and its TOC entries, already full bundle ids, become
            // the keys.
            openAggregate(id);
            keys = new int[mAggrTOC.length];
            // A copy is returned so that a later openAggregate, which replaces mAggrTOC, cannot
            // change the caller's keys.
            System.arraycopy(mAggrTOC,0,keys,0,mAggrTOC.length);
        } else
            keys = new int[] {id};

        return keys;
    }

    //---------------------------------------------------------------------
    public static byte[][] getResourceSet(int[] keys) {
        byte[][] data = new byte[keys.length][];

        // Progress is held in static fields so that other code can report it while loading runs;
        // results come back in key order.
        for (mProgressTotal=keys.length,mProgressDone=0;mProgressDone< keys.length;mProgressDone++){

            while (mPaused)
                GluMisc.sleep(100L);

            data[mProgressDone] = getResource(keys[mProgressDone]);

            // Yields on the 0th, 5th, 10th and every further fifth key to give other threads time.
            if (mProgressDone%5==0)
                Thread.yield();
        }

        return data;
    }

    //---------------------------------------------------------------------
    public static void cacheLoad(int[] keys) {
        // Always throws; getResourceSet does the loading instead.
        throw new RuntimeException("ResMgr:  cacheLoad() is deprecated. Use getResourceSet() instead.");
    }

    //---------------------------------------------------------------------
    public static void cacheLoadOptimal(int[] keys){
        GluMisc.quickSort(keys,0,keys.length-1, MASK_SORT_OPTIMAL_LOAD);
        // The returned arrays are dropped, so the loaded data survives only in the cache, and not
        // at all when mCacheFreeOnGet is set.
        getResourceSet(keys);
    }


    //---------------------------------------------------------------------
    public static void cacheFree(int[] keys){
        // Keys with bit 30 set are sticky and stay cached here.
        for (int i=0; i< keys.length; i++)
            if ((keys[i] & 0x40000000)==0) // skip sticky resources
                cacheFreeSticky(keys[i]);
    }

    public static void cacheFreeSticky(int id) {
        // Removes the entry whatever its sticky bit, since only the low 15 bits form the key.
        mCache.remove(new Integer(id & 0x7fff));
    }

    //---------------------------------------------------------------------
    public static void cacheClear(){
       
        mCache.clear();
    }

    private static Object _cacheGet(int id) {
        // Masking with 0x7fff makes the key match the ones built by _cachePut, cacheFreeSticky and
        // setLocale's clear.
        Integer k = new Integer(id & 0x7fff);
        Object  o = mCache.get(k);
        if (o!=null && mCacheFreeOnGet)
            mCache.remove(k);
        return o;
    }

    private static void _cachePut(int id,Object obj) {
        if (!mCacheFreeOnGet && obj!=null){
            mCache.put(new Integer(id & 0x7fff),obj);
        }
    }

    private static int[] mCompressedIds;

    private static void _initCompressedIds(){
    }

    private static boolean _isResourceCompressed(int id){
        return false;
    }

    //---------------------------------------------------------------------
    // DEBUG
    //---------------------------------------------------------------------

    //---------------------------------------------------------------------
    public static int debug_getCacheSize(){
        int size=0;
        // Gives a rough estimate: 4 bytes per entry, 2 per String character, 1 per byte of an
        // array, 1 for any other object. For example, one entry holding "abc" counts 10.
        size+=mCache.size()*4;

        Enumeration e = mCache.keys();

        while (e.hasMoreElements()) {
            Integer k = (Integer)e.nextElement();
            Object  o = mCache.get(k);
            if (o==null) continue;
            if (o instanceof String )     size+=((String)o).length()*2;
            else if (o instanceof byte[]) size+=((byte[])o).length;
            else                          size+=1;
        }

        return(size);
    }

    public static void debug_printCache(){
        Enumeration e = mCache.keys();
        while (e.hasMoreElements()) {
            Integer k = (Integer)e.nextElement();
            Object  o = mCache.get(k);
            String rep = null;
            if (o!=null) {
                if (o instanceof String )     rep = "String: "+((String)o);
                else if (o instanceof byte[]) rep = "byte[]: "+((byte[])o).length+" bytes";
                else                          rep = "??????: "+o.toString();
            }
            System.out.println(_hexid(k.intValue())+" : "+rep);
        }
    }

    private static String _hexid(int id){
        String s = Integer.toHexString(id);
        // Pads with zeros to a multiple of four digits, so 0x1a prints as 0x001a and 0x12345 as
        // 0x00012345.
        while (s.length()%4!=0)
            s = "0"+s;
        return "0x"+s;
    }

    //---------------------------------------------------------------------
    // Exception handling & output
    //---------------------------------------------------------------------

    private static void _exception(Exception e,String msg,int id) {
    }

    private static void _print(String s){
    }
   
}
