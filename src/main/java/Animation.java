/*
 * Plays and draws keyframed sprite animations assembled from cached image pieces. A loader reads
 * piece names into a name list, and then readFrames fills two tables. frames holds each frame as a
 * list of positioned, transformed pieces. timeline holds sequences of steps, each a frame index
 * and a duration. Callers own a three-short state array of sequence, step and tick: setSequence,
 * advance and isFinished update or read it, and drawFrame and drawLayers render its current step.
 * drawLooped ignores that state and picks a step from the global frame counter instead. Images are
 * looked up in AnimationLoader.pieceCache by names taken from either imageNames or the shared
 * pieceKeys list.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Animation {
	
	 /**
	  * Indexed by sequence, then step; each step holds a frame index, stored in a byte and read
	  * back as 0 to 255, and its duration in ticks.
	  */
	 private byte[][][] timeline;
	   /**
	    * Each row of a frame's pieces is an image index into the active name list, an x offset, a
	    * y offset and a transform code from 0 to 7.
	    */
	   private ShortTable[] frames;
	   /**
	    * Cache keys of the images this animation loaded itself; lookups use it once useLocalNames
	    * is set, and clearImages walks it.
	    */
	   private Vector imageNames = new Vector();

	   /**
	    * Maps a piece's transform code to the one used when drawing it mirrored; it pairs 0 with
	    * 2, 1 with 3, 4 with 5 and 6 with 7, so applying it twice gives the original code.
	    */
	   public static final byte[] mirrorTable = new byte[]{
	      (byte)2, (byte)3, (byte)0, (byte)1, (byte)5, (byte)4, (byte)7, (byte)6
	   };
	   /**
	    * Row is the rotationIndex given to drawLooped, column is the piece's own transform code,
	    * and the entry is the combined code; row 0 leaves codes unchanged, and rotationTable[1][2]
	    * is 3, for example.
	    */
	   public static final byte[][] rotationTable = new byte[][]{
	      {(byte)0, (byte)1, (byte)2, (byte)3, (byte)4, (byte)5, (byte)6, (byte)7},
	      {(byte)1, (byte)0, (byte)3, (byte)2, (byte)5, (byte)4, (byte)7, (byte)6},
	      {(byte)2, (byte)3, (byte)0, (byte)1, (byte)6, (byte)7, (byte)4, (byte)5},
	      {(byte)3, (byte)2, (byte)1, (byte)0, (byte)7, (byte)6, (byte)5, (byte)4},
	      {(byte)4, (byte)6, (byte)5, (byte)7, (byte)0, (byte)2, (byte)1, (byte)3},
	      {(byte)5, (byte)7, (byte)4, (byte)6, (byte)1, (byte)3, (byte)0, (byte)2},
	      {(byte)6, (byte)4, (byte)7, (byte)5, (byte)2, (byte)0, (byte)3, (byte)1},
	      {(byte)7, (byte)5, (byte)6, (byte)4, (byte)3, (byte)1, (byte)2, (byte)0}
	   };
	   private boolean useLocalNames = false; // false: image names come from the shared key list

	   /**
	    * Out-of-range sequences are ignored. Step and tick reset only when the sequence actually
	    * changes, so calling this every tick with the same sequence does not restart playback.
	    */
	   public final void setSequence(short[] state, short seq) {
	      if (seq >= timeline.length || seq < 0) {
	         return;
	      }
	      if (state[0] != seq) {
	         state[0] = seq;
	         state[1] = 0;
	         state[2] = 0;
	      }
	   }

	   /**
	    * Turns a piece's image index into a cache key through whichever name list is active; the
	    * result is whatever pieceCache holds for that key, and drawLayers and drawLooped skip a
	    * null result.
	    */
	   public final Image getImage(int index) {
	      return (Image)AnimationLoader.pieceCache.get(useLocalNames ? imageNames.elementAt(index) : AnimationLoader.pieceKeys.elementAt(index));
	   }

	   // ========================================================================
	   // Resource loading

	   public final boolean load(String file) {
	      DataInputStream reader = null;
	      try {
	         // Set before reading, so that later lookups go through imageNames, which loadPieces
	         // fills.
	         useLocalNames = true;
	         reader = new DataInputStream(GameCanvas.gameApp.openResource(file));
	         AnimationLoader.loadPieces(reader, imageNames);
	         // One byte between the piece list and the frame data is read and discarded.
	         reader.readByte();

	         readFrames(reader);
	         return true;
	      } catch (Exception err) {
	         // Any failure, including a resource that cannot be opened, reports false; frames and
	         // timeline may then be unset or only partly filled.
	         return false;
	      } finally {
	         try {
	            // If the stream was never opened, this close throws, and the empty catch below
	            // swallows it.
	            reader.close();
	         } catch (Exception err) {
	         }
	      }
	   }

	   /**
	    * Same layout as load, but the pieces come from already decoded images and masks through
	    * loadDerivedPieces; the caller owns reader, and it is not closed here.
	    */
	   public final boolean loadWithImages(Image[] images, short[] imageIds,
	         Image[] masks, short[] maskIds, DataInputStream reader) {
	      try {
	         useLocalNames = true;
	         AnimationLoader.loadDerivedPieces(images, imageIds, masks, maskIds, reader, imageNames);
	         reader.readByte();

	         readFrames(reader);
	         return true;
	      } catch (Exception err) {
	         return false;
	      }
	   }

	   /**
	    * Reads a short frame count, and for each frame an unsigned byte piece count followed by
	    * three shorts and one byte per piece. Then it reads a signed byte sequence count, and for
	    * each sequence a signed byte step count followed by a short frame index and a byte
	    * duration per step.
	    */
	   public final void readFrames(DataInputStream reader) throws IOException {
	      try {
	         short frameCount = reader.readShort();
	         frames = new ShortTable[frameCount];
	         for (int i = 0; i < frameCount; i++) {
	            int pieceCount = reader.readUnsignedByte();
	            frames[i] = new ShortTable();
	            frames[i].pieces = new short[pieceCount][4];

	            for (int j = 0; j < pieceCount; j++) {
	               frames[i].pieces[j][0] = reader.readShort();
	               frames[i].pieces[j][1] = reader.readShort();
	               frames[i].pieces[j][2] = reader.readShort();
	               frames[i].pieces[j][3] = (short) reader.readByte();
	            }
	         }

	         short seqCount = (short) reader.readByte();
	         timeline = new byte[seqCount][][];
	         for (int i = 0; i < seqCount; i++) {
	            short totalFrames = (short) reader.readByte();
	            timeline[i] = new byte[totalFrames][2];
	            for (int j = 0; j < totalFrames; j++) {
	               // Only the low eight bits of the short are kept: 200 becomes byte -56, which
	               // the draw methods turn back into 200 by adding 256, so at most 256 frames are
	               // addressable.
	               timeline[i][j][0] = (byte) reader.readShort();
	               timeline[i][j][1] = reader.readByte();
	            }
	         }
	      } catch (IOException err) {
	         // Logged, then rethrown so that load and loadWithImages return false.
	         err.printStackTrace();
	         throw err;
	      }
	   }

	   // ========================================================================
	   // Playback

	   public final boolean advance(short[] state) {
	      // Ticks the current step; once the tick reaches that step's duration, the next step
	      // starts, and wrapping past the last step returns true. With durations 2 and 3, starting
	      // at step 0 tick 0, the fifth call returns true.
	      state[2]++;
	      if (state[2] >= timeline[state[0]][state[1]][1]) {
	         state[2] = 0;
	         if (++state[1] >= timeline[state[0]].length) {
	            state[1] = 0;
	            return true;
	         }
	      }
	      return false;
	   }

	   /**
	    * True on the final tick of the last step, which is exactly when the next advance call will
	    * wrap and return true.
	    */
	   public final boolean isFinished(short[] state) {
	      return (state[1] + 1 >= timeline[state[0]].length)
	         && (state[2] + 1 >= timeline[state[0]][state[1]][1]);
	   }

	   /**
	    * Resets an out-of-range sequence to 0 and a step past the end of its sequence to 0 before
	    * drawing indexes with them; the tick is left as it is because drawing does not read it.
	    */
	   private void clampState(short[] state) {
	      if (state[0] >= timeline.length || state[0] < 0) {
	         state[0] = 0;
	      }
	      if (state[1] >= timeline[state[0]].length) {
	         state[1] = 0;
	      }
	   }

	   /**
	    * colorValue drives substitution per piece: entries 0 and 2 pick a weapon id, entry 4 is
	    * passed on to drawWeapon, entry 3 selects a row of AnimationLoader.frameTable and entry 1
	    * selects a column in it. Pieces whose key starts with 2001 or 2015 go to drawWeapon, and
	    * all others are drawn as images, possibly swapped for a variant.
	    */
	   public final void drawFrame(Graphics g, int xOffset, int yOffset,
	         short[] state, boolean mirror, byte[] colorValue) {
	      if (frames == null || timeline == null) {
	         return;
	      }
	      clampState(state);
	      int frameIndex = timeline[state[0]][state[1]][0];
	      // The byte was stored signed; adding 256 restores indices 128 to 255.
	      if (frameIndex < 0) {
	         frameIndex += 256;
	      }
	      ShortTable entry = frames[frameIndex];
	      Vector imageKeys = useLocalNames ? imageNames : AnimationLoader.pieceKeys;

	      for (int layer = 0; layer < entry.pieces.length; layer++) {
	         String imgKey = (String) imageKeys.elementAt(entry.pieces[layer][0]);
	         Image piece = null;

	         if (colorValue == null && (imgKey.startsWith("2001") || imgKey.startsWith("2015"))) {
	            continue; // the weapon layers need the colour values
	         } else if (imgKey.startsWith("2001")) {
	            // A colorValue[2] below 6 is combined with colorValue[0]: values 1 and 3 give 203,
	            // so drawWeapon receives 204. A larger colorValue[2], such as 40, is used as it
	            // is, giving 41.
	            int weaponId = colorValue[2] < 6
	               ? (colorValue[0] + 1) * 100 + colorValue[2]
	               : colorValue[2];
	            // Mirroring negates the x offset and maps the transform code through mirrorTable.
	            AnimationLoader.drawWeapon(weaponId + 1,
	               xOffset + (mirror ? (-entry.pieces[layer][1]) : entry.pieces[layer][1]),
	               yOffset + entry.pieces[layer][2],
	               colorValue[4],
	               mirror ? mirrorTable[entry.pieces[layer][3]] : entry.pieces[layer][3]);
	         } else if (imgKey.startsWith("2015")) {
	            // Layers with the 2015 prefix are drawn only when colorValue[0] is 2, and are
	            // skipped otherwise.
	            if (colorValue[0] == 2) {
	               int weaponId = colorValue[2] < 6
	                  ? (colorValue[0] + 1) * 100 + colorValue[2]
	                  : colorValue[2];
	               AnimationLoader.drawWeapon(weaponId + 1,
	                  xOffset + (mirror ? (-entry.pieces[layer][1]) : entry.pieces[layer][1]),
	                  yOffset + entry.pieces[layer][2],
	                  colorValue[4],
	                  mirror ? mirrorTable[entry.pieces[layer][3]] : entry.pieces[layer][3]);
	            }
	         } else {
	            if (colorValue != null && colorValue[3] > 0) {
	               // A row index beyond the frameTable the client holds triggers a table request,
	               // and this draw falls back to the plain image.
	               if (colorValue[3] >= AnimationLoader.frameTable.length) {
	                  PacketHandler.requestFrameTable();
	               } else {
	                  // Scans the base row frameTable[0][colorValue[1]] for a slot whose value is
	                  // a prefix of the key; the variant key replaces the key's first four
	                  // characters with the matching value from row colorValue[3].
	                  for (byte slot = 0; slot < AnimationLoader.frameTable[0][0].length; slot++) {
	                     if (imgKey.startsWith("" + AnimationLoader.frameTable[0][colorValue[1]][slot])) {
	                        String variantKey = ""
	                           + AnimationLoader.frameTable[colorValue[3]][colorValue[1]][slot]
	                           + imgKey.substring(4);

	                        // A cached variant is used first, then one that loadFrameImage can
	                        // produce; otherwise the image group is requested and the scan
	                        // continues, leaving piece null unless a later slot matches.
	                        if ((piece = (Image) AnimationLoader.pieceCache.get(variantKey)) != null) {
	                           break;
	                        }
	                        if ((piece = AnimationLoader.loadFrameImage(variantKey, slot, colorValue[3], colorValue[1])) != null) {
	                           break;
	                        }

	                        PacketHandler.requestImageGroup(AnimationLoader.frameTable[colorValue[3]][colorValue[1]][slot]);
	                     }
	                  }
	               }
	            }
	            // fall back to the plain image when no variant was found
	            if (piece == null) {
	               piece = (Image) AnimationLoader.pieceCache.get(imgKey);
	            }
	            if (piece != null) {
	               // A mirrored piece's offset is negated and moved one more pixel for odd widths:
	               // dx 10 with width 15 becomes -11, while width 14 gives -10.
	               ImageUtil.drawImageAligned(g, piece,
	                  mirror ? mirrorTable[entry.pieces[layer][3]] : entry.pieces[layer][3],
	                  xOffset + (mirror
	                     ? (-(entry.pieces[layer][1] + piece.getWidth() % 2))
	                     : entry.pieces[layer][1]),
	                  yOffset + entry.pieces[layer][2],
	                  3);
	            }
	         }
	      }
	   }

	   /**
	    * Draws the current step the way drawFrame does, but without weapon or variant handling,
	    * straight to GameCanvas.graphics, using the whole of each image.
	    */
	   public final void drawLayers(int xOffset, int yOffset, short[] state, boolean mirrorH) {
	      if (frames != null && timeline != null) {
	         clampState(state);
	         int frameIndex = timeline[state[0]][state[1]][0];
	         if (frameIndex < 0) {
	            frameIndex += 256;
	         }
	         ShortTable drawParts = frames[frameIndex];
	         Graphics g = GameCanvas.graphics;
	         for (int i = 0; i < drawParts.pieces.length; i++) {
	            Image frame = getImage(drawParts.pieces[i][0]);
	            if (frame != null) {
	               ImageUtil.drawRegionImage(g, frame, 0, 0, frame.getWidth(), frame.getHeight(),
	                  mirrorH ? mirrorTable[drawParts.pieces[i][3]] : drawParts.pieces[i][3],
	                  xOffset + (mirrorH
	                     ? (-(drawParts.pieces[i][1] + frame.getWidth() % 2))
	                     : drawParts.pieces[i][1]),
	                  yOffset + drawParts.pieces[i][2],
	                  3);
	            }
	         }
	      }
	   }


	   /**
	    * Draws sequence 0, unrotated, at the given point.
	    */
	   public final void drawAt(int x, int y) {
		   
		   drawLooped(x, y, 0, 0);
		  
	   }

	 
	   /**
	    * Picks the step from GameCanvas.frameCounter rather than from a state array, so every
	    * caller sees the same phase; rotationIndex must be 0 to 7 to index rotationTable.
	    */
	   public final void drawLooped(int xOffset, int yOffset,
	         int seqIndex, int rotationIndex) {  

		   if (frames != null && timeline != null && timeline.length > 0) {
			      // Only the upper end is clamped; an index that is too large draws the last
			      // sequence.
			      if (seqIndex >= timeline.length) {
			         seqIndex = timeline.length - 1;
			      }
			      try {
			         // If a sequence's durations sum to zero, the modulo below throws, the catch
			         // logs the exception and nothing is drawn.
			         int totalTicks = 0;
			         for (int i = 0; i < timeline[seqIndex].length; i++) {
			            totalTicks += timeline[seqIndex][i][1];
			         }
			         // pick the frame whose duration window contains the current tick
			         totalTicks = GameCanvas.frameCounter % totalTicks;
			         // Subtracts durations until the remainder goes negative. With durations 2 and
			         // 3 and frameCounter 12, the remainder is 2, step 0 brings it to 0 and step 1
			         // brings it to -3, so step 1 is drawn.
			         for (int i = 0; i < timeline[seqIndex].length; i++) {
			            if ((totalTicks -= timeline[seqIndex][i][1]) < 0) {
			               totalTicks = i;
			               break;
			            }
			         }
			         // If no step drove the remainder negative, the variable still holds a tick
			         // count rather than a step index, so step 0 is used instead.
			         if (totalTicks >= timeline[seqIndex].length) {
			            totalTicks = 0;
			         }
			         int tableId = timeline[seqIndex][totalTicks][0];
			         if (tableId < 0) {
			            tableId += 256;
			         }
			         ShortTable entry = frames[tableId];
			         Graphics g = GameCanvas.graphics;
			         for (int i = 0; i < entry.pieces.length; i++) {
			            Image piece = getImage(entry.pieces[i][0]);
			            if (piece != null) {
			               short dx = entry.pieces[i][1];
			               // Both the transform code and the position follow the rotation: the
			               // code goes through rotationTable, and the piece's x and y offsets go
			               // through ImageUtil.transformX and transformY.
			               ImageUtil.drawImageAligned(g, piece,
			                  rotationTable[rotationIndex][entry.pieces[i][3]],
			                  xOffset + ImageUtil.transformX(rotationIndex, dx, entry.pieces[i][2]),
			                  yOffset + ImageUtil.transformY(rotationIndex, dx, entry.pieces[i][2]),
			                  3);
			            }
			         }
			      } catch (Exception err) {
			         err.printStackTrace();
			      }
			   }
		   
	   }

	
	   /**
	    * Drops this animation's own images from the shared pieceCache; the names themselves stay
	    * in imageNames.
	    */
	   public final void clearImages() {
	      for (int i = 0; i < imageNames.size(); i++) {
	         String imgName = (String) imageNames.elementAt(i);
	         AnimationLoader.pieceCache.remove(imgName);
	      }
	   }


}
