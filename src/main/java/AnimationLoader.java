/*
 * Loads character animation data and cuts sprite sheets into pieces kept in shared static maps.
 * Binary streams, from byte arrays or an opened resource, are read as records: source images with
 * optional masks and alpha, then cut rectangles whose key "sourceId,x,y,w,h" names each piece in
 * pieceCache, with every key also appended to a caller's Vector. Group and frame sheets are cut by
 * the fixed rectangle sets in groupRects under keys of the same form, and frameTable picks the
 * sheet id for a frame. The rest are null-tolerant wrappers around Animation and SpriteAnimation
 * drawing and stepping, with weapon sprites and effect animations loaded on first use. All state
 * is static, so a piece cut once is reused by any later loader that builds the same key.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Holds only static members; every loader writes into the same caches.
 */
public final class AnimationLoader
{
    /**
     * Indexed as frameTable[variant][animationIndex][slot]: 17 entries of two rows of three sheet
     * ids; loadFrameTable overwrites entries in place and loadFrameImage reads one id to build a
     * sheet path.
     */
    public static short[][][] frameTable=new short[][][] { {
            {7001,7101,1101},{7001,7101,1201}}, {
            {7002,7102,1101},{7002,7102,1201}},{
            {7003,7103,1103},{7003,7103,1203}},{
            {7004,7104,1104},{7004,7104,1204}},{
            {7005,7105,1105},{7006,7105,1205}},{
            {7007,7105,1106},{7008,7105,1206}},{
            {7010,7106,1107},{7010,7106,1207}},{
            {7009,7107,1108},{7009,7107,1208}},{
            {7011,7108,1109},{7011,7108,1109}},{
            {7012,7105,1101},{7012,7105,1201}},{
            {7014,7109,1101},{7014,7109,1201}},{
            {7015,7105,1110},{7015,7105,1210}},{
            {7016,7105,1111},{7016,7105,1111}},{
            {7017,7105,1112},{7017,7105,1112}},{
            {7018,7105,1113},{7018,7105,1213}},{
            {7019,7105,1114},{7019,7105,1214}},{
            {7020,7105,1115},{7020,7105,1215}}};
    /**
     * Maps "id,x,y,w,h" keys to cropped Images, or to an empty String for the ids that have no
     * image, so values must be type-checked before use as Image.
     */
    public static Hashtable pieceCache=new Hashtable();
    /**
     * Keyed by the decimal weapon id as a String; filled lazily by drawWeapon and never cleared
     * here.
     */
    public static Hashtable weaponCache=new Hashtable();
    /**
     * Created once by loadAnimations; its non-null state is the guard against loading again.
     */
    public static Animation[] sharedAnimations;
    /**
     * Matched against groupId/100 in cropGroupImages; the position found selects a set in
     * groupRects.
     */
    private static byte[] groupPrefixes={70,71,11,12};
    /**
     * Three sets of {x, y, width, height} rectangles passed in that order to ImageUtil.cropImage;
     * set 0 has seven, set 1 four, set 2 three.
     */
    private static short[][][] groupRects={ {
            {2,0,19,12},{0,12,21,13},{0,25,22,19},{24,0,19,12},{23,12,21,13},{23,25,23,19},{5,44,11,8}},{
            {8,0,9,11},{17,0,8,11},{0,0,7,11},{25,0,8,8}},{
            {0,0,30,33},{30,0,30,33},{60,0,30,33}}};
    /**
     * Running total of width*height over every piece newly cropped by loadPieces and
     * loadDerivedPieces; pieces already cached are not counted again.
     */
    public static int piecePixelCount;
    private static Animation[] effectAnimations;
    /**
     * Receives every cut key read by loadAnimations, in stream order, duplicates included.
     */
    public static Vector pieceKeys=new Vector();

    /**
     * Returns null both when Animation.load reports false and when it throws, so callers cannot
     * tell the two apart.
     */
    public static Animation loadAnimation(String path)
    {
        Animation ani=null;
        try
        {
            ani=new Animation();
            if(ani.load(path))
            {
                return ani;
            }
            return null;
        }
        catch(Exception ex)
        {
            return null;
        }
    }


    /**
     * Reads a byte count, then per piece a short id, a short length and that many image bytes; the
     * same layout follows for masks, then one short is skipped and the rest of the stream goes to
     * Animation.loadWithImages. Any exception, such as a negative count from the signed byte,
     * yields null.
     */
    public static Animation parseAnimation(byte[] data)
            throws IOException
    {
        if(data==null)
        {
            return null;
        }
        ByteArrayInputStream bis=new ByteArrayInputStream(data);
        DataInputStream dis=new DataInputStream(bis);
        try
        {
            int numPieces=dis.readByte();
            Image[] pieceImages=new Image[numPieces];
            short[] pieceIds=new short[numPieces];
            for(int i=0;i<numPieces;i++)
            {
                pieceIds[i]=dis.readShort();
                int imgLen=dis.readShort();
                byte[] imgData=new byte[imgLen];
                dis.readFully(imgData);
                pieceImages[i]=ImageUtil.createImageFromBytes(imgData);
            }
            int numMasks=dis.readByte();
            Image[] masks=new Image[numMasks];
            short[] maskIds=new short[numMasks];
            for(int i=0;i<numMasks;i++)
            {
                maskIds[i]=dis.readShort();
                int imgLen=dis.readShort();
                byte[] imgData=new byte[imgLen];
                dis.readFully(imgData);
                masks[i]=ImageUtil.createImageFromBytes(imgData);
            }
            dis.readShort();

            Animation ani=new Animation();
            boolean loaded=ani.loadWithImages(pieceImages,pieceIds,masks,maskIds,dis);
            dis.close();
            bis.close();
            return loaded?ani:null;
        }
        catch(Exception e)
        {
            return null;
        }
        finally
        {
            dis.close();
            bis.close();
        }
    }
    /**
     * Reads a signed byte count, then 2x3 shorts per state in row order into frameTable starting
     * at index 0, leaving later entries untouched. A count above 17 throws inside the try; it is
     * swallowed, so the states already read stay overwritten.
     */
    public static void loadFrameTable(byte[] data)
            throws IOException
    {
        if(data==null)
        {
            return;
        }
        ByteArrayInputStream bis=new ByteArrayInputStream(data);
        DataInputStream dis=new DataInputStream(bis);
        try
        {
            int numStates=dis.readByte();
            for(int i=0;i<numStates;i++)
            {
                for(int j=0;j<2;j++)
                {
                    for(int k=0;k<3;k++)
                    {
                        frameTable[i][j][k]=dis.readShort();
                    }
                }
            }
            dis.close();
            bis.close();
        }
        catch(Exception e)
        {
            dis.close();
            bis.close();
        }
    }

    /**
     * Reads one short-length-prefixed image and cuts it by the rectangle set chosen from id; read
     * or decode failures are swallowed and nothing is cached.
     */
    public static void loadImageGroup(int id,byte[] data)throws
            IOException
    {
        if(data==null)
        {
            return;
        }
        ByteArrayInputStream bis=new ByteArrayInputStream(data);
        DataInputStream dis=new DataInputStream(bis);
        try
        {
            int imgLen=dis.readShort();
            byte[] imgData=new byte[imgLen];
            dis.readFully(imgData);
            Image img=ImageUtil.createImageFromBytes(imgData);
            cropGroupImages(id,img);
            dis.close();
            bis.close();
        }
        catch(Exception e)
        {
            dis.close();
            bis.close();
        }
    }

    /**
     * Draws pose indices {0,1,0}, flipped, at (15,57) into a 30x30 offscreen image, then strips
     * its background through ImageUtil.
     */
    public static Image renderPreview(Animation ani,byte[] colorValue)
    {
        byte ch=colorValue[1];
        Image offscreen=Image.createImage(30,30);
        ani.drawFrame(offscreen.getGraphics(),15,57,new short[] { 0,1,0},true,colorValue);
        return ImageUtil.stripBackground(offscreen);
    }
    /**
     * The array is assigned before any reading, so after a failed load later calls still return
     * early and do not retry.
     */
    public static void loadAnimations()
    {
        DataInputStream dis=null;
        try
        {
            if(sharedAnimations!=null)
            {
                return;
            }
            sharedAnimations=new Animation[2];
            dis=new DataInputStream(GameCanvas.gameApp.openResource(new StringBuffer().append(ResourcePaths.CHR_ANI_DIR).append("r.k").toString()));


            // Pieces must be read first: the stream holds the piece records, then one byte that is
            // skipped, then the frames of both animations in order.
            loadPieces(dis,pieceKeys);
            dis.readByte();
            for(int i=0;i<sharedAnimations.length;i++)
            {
                sharedAnimations[i]=new Animation();
                sharedAnimations[i].readFrames(dis);
            }

        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            try
            {
                dis.close();
            }
            catch(Exception ex)
            {
            }
        }
    }
    /**
     * First pass reads source records and builds srcImages; second pass reads cut rectangles that
     * index into srcIds and srcImages by position.
     */
    public static void loadPieces(DataInputStream dis,Vector keys)
    {
        try
        {
            // A signed byte, so counts above 127 come out negative and the array allocation
            // throws; only IOException is caught here.
            short num=(short)dis.readByte();

            Image[] srcImages=new Image[num];
            short[] srcIds=new short[num];
            for(int i=0;i<num;i++)
            {
                srcIds[i]=dis.readShort();
                short maskId=dis.readShort();

                // The shorts counted by skipCount are read and discarded to keep the stream
                // aligned.
                byte skipCount=dis.readByte();
                for(int j=0;j<skipCount;j++)
                {
                    dis.readShort();
                }
                int alphaLevel=dis.readUnsignedByte();

                // ids 2001 and 2015 have no image of their own
                if(srcIds[i]!=2001&&srcIds[i]!=2015)
                {
                    srcImages[i]=ImageUtil.loadPng(new StringBuffer().append(ResourcePaths.
                            ANI_IMG_DIR).append(srcIds[i]).toString());
                }

                // A non-negative mask id replaces the source with a masked copy; otherwise a
                // whole-image alpha is set only when 10 < alphaLevel < 240, e.g. 128 is applied
                // while 5 or 250 leave the image opaque.
                if(maskId>=0)
                {
                    srcImages[i]=ImageUtil.applyAlphaMask(srcImages[i],ImageUtil.loadPng(new StringBuffer().append(ResourcePaths.ANI_IMG_DIR).append(maskId).toString()),alphaLevel);
                }
                else if(alphaLevel<240&&alphaLevel>10)
                {
                    srcImages[i]=ImageUtil.setAlpha(srcImages[i],alphaLevel);
                }
            }

            short cutNum=dis.readShort();

            String cutImgKey;
            for(int i=0;i<cutNum;i++)
            {
                // All five values are unsigned bytes, so offsets and sizes range 0 to 255 and
                // srcIndex is a position in srcIds, not an id.
                short srcIndex=(short)dis.readUnsignedByte();
                short offsetX=(short)dis.readUnsignedByte();
                short offsetY=(short)dis.readUnsignedByte();
                short width=(short)dis.readUnsignedByte();
                short height=(short)dis.readUnsignedByte();


                // Example: source 7101 with x 0, y 12, w 21, h 13 gives "7101,0,12,21,13"; the
                // same format is built by cropGroupImages and loadFrameImage so their pieces share
                // keys.
                cutImgKey="";


                cutImgKey=new StringBuffer().append(cutImgKey).append(srcIds[srcIndex]).append(",").toString();
                cutImgKey=new StringBuffer().append(cutImgKey).append(offsetX).append(",").toString();
                cutImgKey=new StringBuffer().append(cutImgKey).append(offsetY).append(",").toString();
                cutImgKey=new StringBuffer().append(cutImgKey).append(width).append(",").toString();
                cutImgKey=new StringBuffer().append(cutImgKey).append(height).toString();

                keys.addElement(cutImgKey);

                if(srcIds[srcIndex]!=2001&&srcIds[srcIndex]!=2015)
                {
                    // A key already cached is neither cropped nor counted again; a new 21x13 piece
                    // adds 273 to piecePixelCount.
                    if(!pieceCache.containsKey(cutImgKey))
                    {
                        Image img=ImageUtil.cropImage(srcImages[srcIndex],offsetX,offsetY,width,height);
                        piecePixelCount+=width*height;
                        pieceCache.put(cutImgKey,img);
                    }
                }
                else
                    pieceCache.put(cutImgKey,"");
            }
        }
        catch(IOException e)
        {

            e.printStackTrace();
        }
    }

    /**
     * Cuts every rectangle of set groupRects[slot] from sheet
     * frameTable[variant][animationIndex][slot] into pieceCache, then looks up frameKey; the
     * result is null when frameKey is not among the cached keys, and also when the sheet fails to
     * load.
     */
    public static Image loadFrameImage(String frameKey,byte slot,byte variant,byte animationIndex)
    {
        Image sheet=ImageUtil.loadPng(new StringBuffer().append(ResourcePaths.ANI_IMG_DIR).append
                (frameTable[variant][animationIndex][slot]).toString());
        if(sheet!=null)
        {
            for(int j=0;j<groupRects[slot].length;j++)
            {
                Image parts=ImageUtil.cropImage(sheet,groupRects[slot][j][0],groupRects[slot][j][1],groupRects[slot][j][2],groupRects[slot][j][3]);
                String newKey=frameTable[variant][animationIndex][slot]+","+groupRects[slot][j][0]+","+groupRects[slot][j][1]+","+groupRects[slot][j][2]+","+groupRects[slot][j][3];
                pieceCache.put(newKey,parts);
            }
            return (Image)pieceCache.get(frameKey);
        }
        else
        {
            return null;
        }
    }

    private static void cropGroupImages(int groupId,Image sheet)
    {
        // the hundreds of the id select the rect set; the last two prefixes share set 2
        int index=-1;
        // Example: groupId 7105 gives 71, position 1, so set 1 with four rectangles; 1203 gives
        // 12, position 3, clamped to set 2.
        for(int i=0;i<groupPrefixes.length;i++)
        {
            if(groupId/100==groupPrefixes[i])
            {
                index=i>2?2:i;
                break;
            }
        }
        if(sheet==null||index==-1)
        {
            return;
        }
        for(int i=0;i<groupRects[index].length;i++)
        {
            Image parts=ImageUtil.cropImage(sheet,groupRects[index][i][0],groupRects[index][
                    i][1],groupRects[index][i][2],groupRects[index][i][3]);
            String newKey=groupId+","+groupRects[index][i][0]+","+groupRects[index][i][1]+","+groupRects[index][i][2]+","+groupRects[index][i][3];
            pieceCache.put(newKey,parts);
        }
    }

    /**
     * Like loadPieces but images come from arrays: masks are matched by id and applied to every
     * image with the same id, replacing the array entries the caller passed in.
     */
    public static void loadDerivedPieces(Image[] images,short[] imageIds,Image[] masks,short[] maskIds,DataInputStream reader,Vector keys)
    {
        try
        {
            byte num=reader.readByte();

            short[] srcIds=new short[num];
            for(int i=0;i<num;i++)
            {
                srcIds[i]=reader.readShort();
                short maskId=reader.readShort();

                byte skipCount=reader.readByte();
                for(int j=0;j<skipCount;j++)
                {
                    reader.readShort();
                }
                int alphaLevel=reader.readUnsignedByte();

                // Only mask ids above zero are applied here, and alphaLevel is read but used only
                // with a mask.
                if(maskId>0)
                {
                    for(int i1=0;i1<maskIds.length;i1++)
                    {
                        if(maskId==maskIds[i1])
                        {
                            for(int k=0;k<imageIds.length;k++)
                            {
                                if(srcIds[i]==imageIds[k])
                                {
                                    images[k]=ImageUtil.applyAlphaMask(images[k],masks[i1],alphaLevel);
                                }
                            }

                        }
                    }
                }

            }

            short cutNum=reader.readShort();

            String cutImgKey;
            for(int i=0;i<cutNum;i++)
            {
                // Read as a signed byte here, unlike loadPieces, so srcIndex stays within -128 to
                // 127.
                short srcIndex=(short)reader.readByte();
                short offsetX=(short)reader.readUnsignedByte();
                short offsetY=(short)reader.readUnsignedByte();
                short width=(short)reader.readUnsignedByte();
                short height=(short)reader.readUnsignedByte();

                cutImgKey="";
                cutImgKey=new StringBuffer().append(cutImgKey).append(srcIds[srcIndex]).append(",").toString();
                cutImgKey=new StringBuffer().append(cutImgKey).append(offsetX).append(",").toString();
                cutImgKey=new StringBuffer().append(cutImgKey).append(offsetY).append(",").toString();
                cutImgKey=new StringBuffer().append(cutImgKey).append(width).append(",").toString();
                cutImgKey=new StringBuffer().append(cutImgKey).append(height).toString();

                keys.addElement(cutImgKey);

                if(srcIds[srcIndex]!=2001&&srcIds[srcIndex]!=2015)
                {
                    if(!pieceCache.containsKey(cutImgKey))
                    {
                        // only pieces whose source image is present are cut and cached
                        for(int k=0;k<imageIds.length;k++)
                        {
                            if(imageIds[k]==srcIds[srcIndex])
                            {
                                Image piece=ImageUtil.cropImage(images[k],offsetX,offsetY,width,height);
                                piecePixelCount+=width*height;
                                pieceCache.put(cutImgKey,piece);
                                break;
                            }
                        }
                    }
                }
                else
                    pieceCache.put(cutImgKey,"");
            }
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
    }

    public static void setSequence(Animation ani,short[] state,int seq)
    {
        if(ani!=null)
            ani.setSequence(state,(short)seq);
    }

    public static void drawAt(Animation ani,int x,int y)
    {
        if(ani!=null)
            ani.drawAt(x,y);
    }


    /**
     * Draws sequence 0 of the looped animation with the given transform.
     */
    public static void drawTransformed(Animation ani,int x,int y,int transform)
    {
        if(ani!=null)
            drawLooped(ani,x,y,0,transform);
    }


    public static void drawLooped(Animation ani,int x,int y,int seq,int transform)
    {
        if(ani!=null)
        {
            ani.drawLooped(x,y,seq,transform);
        }
    }
    public static void drawLayers(Animation ani,int x,int y,short[] indices,boolean flip)
    {
        if(ani!=null)
            ani.drawLayers(x,y,indices,flip);
    }
    /**
     * Draws into GameCanvas.graphics, unlike renderPreview, which draws offscreen.
     */
    public static void drawPose(Animation ani,int x,int y,short[] indices,boolean flip,byte[] ids)
    {
        if(ani!=null)
        {
            ani.drawFrame(GameCanvas.graphics,x,y,indices,flip,ids);
        }
    }
    /**
     * A null animation counts as not finished, and advance on null reports false.
     */
    public static boolean isFinished(Animation ani,short[] state)
    {
        if(ani==null)
            return false;
        return ani.isFinished(state);
    }

    public static boolean advance(Animation ani,short[] state)
    {
        if(ani==null)
            return false;
        return ani.advance(state);
    }



    public static void drawWeapon(int weaponId,int x,int y,int effectSeq,int transform)
    {
        SpriteAnimation spr=(SpriteAnimation)weaponCache.get(weaponId+"");
        if(spr==null)
        {
            // A weapon whose last two digits exceed 6 loads its sprite from weaponId+10000, e.g.
            // 1507 uses 11507 while 1506 uses 1506; both are cached under the plain id.
            if(weaponId%100>6)
            {
                spr=new SpriteAnimation(weaponId+10000);
                weaponCache.put(weaponId+"",spr);
            }
            else
            {
                spr=new SpriteAnimation(weaponId);
                weaponCache.put(weaponId+"",spr);
            }
        }
        if(spr!=null)
        {
            spr.draw(x,y,transform);
            if(effectSeq>=0)
            {
                // the first call only loads the effect animations; drawing starts with the next call
                if(effectAnimations==null)
                {
                    // Trial mode loads three effect animations, from 3050 to 3052; otherwise one,
                    // from 3040.
                    if(GameCanvas.isTrial())
                    {
                        effectAnimations=new Animation[3];
                        for(int i=0;i<effectAnimations.length;i++)
                        {
                            effectAnimations[i]=loadAnimation(new StringBuffer().append(ResourcePaths.CHR_ANI_DIR).append(3050+i).append(".k").toString());
                        }
                    }
                    else
                    {
                        effectAnimations=new Animation[1];
                        effectAnimations[0]=loadAnimation(new StringBuffer().append(ResourcePaths.CHR_ANI_DIR).append(3040).append(".k").toString());
                    }
                }
                else
                {
                    // In trial mode the index is weaponId/100-1, e.g. 205 gives 1, so weaponId/100
                    // must be 1 to 3 to land within the three loaded effects.
                    int effectIndex=0;
                    if(GameCanvas.isTrial())
                        effectIndex=weaponId/100-1;
                    drawLooped(effectAnimations[effectIndex],x,y,effectSeq,transform);
                }
            }
        }
    }
}
