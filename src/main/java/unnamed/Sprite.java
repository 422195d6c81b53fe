/*
 * Reads a binary sprite format made of rectangular regions on a sheet image, frames built from
 * placed regions, and animations that list a frame for each step. The sheet is either embedded at
 * the end of the stream or supplied through setSheet, and it must be present before anything is
 * drawn. drawAnimationStep turns a step into a frame index. drawFrame then draws each region of
 * that frame, combining flips for the whole sprite with flips for each region.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {

    /**
     * Four signed bytes per frame. getFlippedFrameInfo treats them as two pairs of x and y values.
     */
    private byte[] frameInfo;
    private byte[] frameFlags;
    /**
     * Four shorts per region, used by drawFrame as sheet x, y, width and height, so region i
     * starts at index i<<2.
     */
    private short[] regions;
    /**
     * Each frame holds groups of four shorts: region index, attribute bits, x offset and y offset.
     */
    private short[][] frames;
    private short[][] animations;
    private byte[] stepCounts;
    private Image sheet;
    private boolean embeddedSheet;
    private int regionCount;



    /**
     * Any exception, including a missing resource, is printed and then swallowed, leaving the
     * fields that were already read.
     */
    public final void load(String filename){
        try{
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(filename));
            readData(stream);
            stream.close();



        }catch(Exception e){
            e.printStackTrace();
        }
    }


    public final void setSheet(Image image){
        sheet = image;
    }
    public final Image getSheet(){
        return sheet;
    }

    /**
     * Reads in a fixed order: flag byte, regions, frames, animations, and then the sheet bytes
     * when the flag is nonzero. Top-level counts are unsigned shorts; the counts inside each frame
     * and each animation are unsigned bytes.
     */
    private void readData(DataInputStream stream) throws IOException {
		
			byte flag = stream.readByte();

			embeddedSheet = (flag!=0);
			System.out.println(embeddedSheet);
			int regionCount = stream.readUnsignedShort();		
			regions = new short[regionCount<<2];
			this.regionCount = regionCount;
			
			
			for(int i = 0;i < regionCount;i++){
				for(int ii = 0;ii < 4;ii++){
					regions[(i<<2)+ii] = stream.readShort();
				}
			}
			
			
			int frameCount = stream.readUnsignedShort();
			
			
			
			frames = new short[frameCount][];
			frameInfo = new byte[frameCount<<2];
			frameFlags = new byte[frameCount<<2];
			
			for(int i = 0;i < frameCount;i++){
				int regionsInFrame =  stream.readUnsignedByte();
				int valueCount = regionsInFrame<<2;
				frames[i] = new short[valueCount];
				for(int ii = 0;ii < valueCount;ii++){
					frames[i][ii] = stream.readShort();
				}
				// After each frame's region data come four info bytes and then four flag bytes,
				// stored in frame i's slot at i<<2.
				stream.readFully(frameInfo,i<<2,4);
				stream.readFully(frameFlags,i<<2,4);
			}
			
			
			int animationCount = stream.readUnsignedShort();
			stepCounts = new byte[animationCount];
			animations = new short[animationCount][];
			
			for(int i = 0;i < animationCount;i++){
				int stepCount = stream.readUnsignedByte();
				stepCounts[i] = (byte)stepCount;
				// Each step is two shorts; getStepFrame and drawAnimationStep read only the first
				// of each pair, the frame index.
				animations[i] = new short[stepCount << 1];
				for(int j = 0;j < stepCount << 1;j++){
					animations[i][j] = stream.readShort();
				}
			}
			
			if(embeddedSheet){
				// The embedded image is prefixed by its length as an unsigned short, which caps it
				// at 65535 bytes.
				int imageSize = stream.readUnsignedShort();
				byte[] image = new byte[imageSize];
				stream.readFully(image);
				sheet = Image.createImage(image,0,image.length);
				System.out.println(sheet);
			}

			
	}


    /**
     * Example: step 3 reads animations[animation][6].
     */
    public final int getStepFrame(int animation, int step) {
		return this.animations[animation][step<<1];
	}
    
    
    /**
     * Example: an x pair of (-5, 7) under a horizontal flip becomes (-7, 5), so the lower bound
     * stays first. A vertical flip does the same to the second and fourth values.
     */
    public final int[] getFlippedFrameInfo(int index,boolean hFlip,boolean vFlip){
    	int[] info = new int[4];
    	for(int i = 0;i < 4;i++){
    		info[i] = frameInfo[(index<<2)+i];
    	}
    	
		if(hFlip){
			int temp = -info[2];
			info[2] = -info[0];
			info[0] = temp;
		}
		if(vFlip){
			int temp = -info[3];
			info[3] = -info[1];
			info[1] = temp;
		}
		
		
		return info;
    }
    
    
	public final int getStepCount(int animation) {
		return this.stepCounts[animation];
	}

    public final void drawAnimationStep(Graphics g, int x, int y, boolean hFlip, boolean vFlip, int animation, int step) {
		
		drawFrame(g, x, y, hFlip, vFlip, this.animations[animation][step << 1]);
	}

    public final void drawFrame(Graphics g, int x, int y, boolean hFlip, boolean vFlip, int index) {
        
		short[] frame = frames[index];
		for (int i = 0; i < frame.length; i += 4) {
			int region = frame[i] << 2;
			int attribs = frame[i + 1] & 0xff;
			short sx = regions[region];
			short sy = regions[region + 1];
			short sw = regions[region + 2];
			short sh = regions[region + 3];
			// != binds tighter than ^, so the sprite flip is XORed with the region's bit: 2 for
			// horizontal, 1 for vertical.
			boolean h = hFlip ^ (attribs & 2) != 0;
			boolean v = vFlip ^ (attribs & 1) != 0;

			// Example: offset 10 and width 16 with only hFlip set gives drawX = x-26, covering
			// x-26 to x-10, which mirrors x+10 to x+26.
			int drawX = hFlip ? x - frame[i + 2] : x + frame[i + 2];
			int drawY = vFlip ? y - frame[i + 3] : y + frame[i + 3];
			drawX -= h ? sw : 0;
			drawY -= v ? sh : 0;
			
			// Both flips together equal a 180-degree rotation; a vertical flip alone is a mirror
			// plus a 180-degree rotation.
			int transform = javax.microedition.lcdui.game.Sprite.TRANS_NONE;
			if(h || v){
				if(h && !v){
					transform = javax.microedition.lcdui.game.Sprite.TRANS_MIRROR;
				}else if(!h && v){
					transform = javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT180;
				}else if(h && v){
					transform = javax.microedition.lcdui.game.Sprite.TRANS_ROT180;
				}else{
					transform = javax.microedition.lcdui.game.Sprite.TRANS_NONE;
				}
			}

			// The anchor is TOP|LEFT because drawX and drawY already give the corner.
			g.drawRegion(this.sheet, sx, sy, sw, sh, transform, drawX, drawY,
					Graphics.TOP | Graphics.LEFT);
		}
	}



	public static void drawAligned(Graphics g, Image img, int imgX, int imgY,
			int imgW, int imgH, int imgAlign, int targetX, int targetY,
			int targetAlign) {
		// imgX, imgY, imgAlign and targetAlign are not applied; all of them are taken as 0
		int srcX = 0;
		int srcY = 0;
		int flip = 0;
		int anchor = 0;

		// Only an imgW by imgH area at the target shows. The full-screen clip set at the end
		// replaces any clip the caller had.
		g.setClip(targetX, targetY, imgW, imgH);

		int[] loc = { targetX, targetY };

		// With flip, srcX, srcY and anchor all 0, loc stays at the target. drawImage treats an
		// anchor of 0 as TOP|LEFT.
		if ((flip & 2) != 0) {
			loc[0] -= img.getWidth() - srcX - imgW;
		} else {
			loc[0] -= srcX;
		}
		if ((flip & 1) != 0) {
			loc[1] -= img.getHeight() - srcY - imgH;
		} else {
			loc[1] -= srcY;
		}

		if ((anchor & Graphics.HCENTER) != 0) {
			loc[0] -= imgW / 2;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			loc[0] -= imgW;
		}
		if ((anchor & Graphics.VCENTER) != 0) {
			loc[1] -= imgH / 2;
		} else if ((anchor & Graphics.BOTTOM) != 0) {
			loc[1] -= imgH;
		}
		g.drawImage(img, loc[0], loc[1], anchor);

		g.setClip(0, 0, Screen.width, Screen.height);
	}

}
