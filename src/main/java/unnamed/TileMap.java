/*
 * Builds one large tile map out of equal-sized map pieces laid on a gridCols by gridRows grid with
 * one empty slot, and lets the player slide a neighbouring piece into that slot like a sliding
 * puzzle. Loading reads gridCols*gridRows-1 piece files into three byte layers (ground, object,
 * cover) and stitches them into one map with the gap filled by -1. It also slices 32 px and 12 px
 * tile sheets and makes one SlidingCursor thumbnail for each occupied slot. A move shifts the
 * cursor array, the tile data in all three layers and any actor standing on the moved piece, and
 * the camera follows for a phase-0 actor. Map size, the cover layer and the camera are static, so
 * static queries such as getTileAtPixel and updateCamera read the map that was loaded last.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import ui.Actor;
import ui.ImageUtil;

public final class TileMap {
  /**
   * Whole-map layer, row-major with mapCols cells per row; a cell of -1 marks the empty slot and
   * is not drawn.
   */
  private byte[] groundTiles; /* 地面层 */
  /**
   * Same layout as groundTiles.
   */
  private byte[] objectTiles; /* 物品层 */
  /**
   * Static so the static lookups getTileAtPixel, getTileAtCell and findSpawnPoint can read it;
   * findSpawnPoint looks for the value 5 here.
   */
  private static byte[] coverTiles; /* 遮盖层 */
  /**
   * During loading these hold one piece's size; after loadLayers they hold the whole map's size,
   * which every index calculation below assumes.
   */
  public static int mapCols;
  public static int mapRows;
  /**
   * Piece size in tiles; shifting left by 5 (times 32) gives pixels.
   */
  private static int pieceWidth; /* 地图碎块宽 */
  private static int pieceHeight; /* 地图碎块高 */
  /**
   * Tiles per row to draw: a 240 px view gives (271>>5)+1 = 9, so a partly visible tile fits at
   * each edge. viewWidth is static, so it is set before this instance initializer runs; viewRows
   * rounds down, so a 320 px view gives 11.
   */
  private int viewCols = ((viewWidth + 31) >> 5 /* / 32 */) + 1; /* 地图刷新用 */
  private int viewRows = (viewHeight >> 5) + 1; /* 地图刷新用 */
  private static int viewWidth = Screen.width; /* 可见区域宽 */
  private static int viewHeight = Screen.height; /* 可见区域高 */
  private Image[] tileImages; /* 所有瓦块 */
  private Image[] miniTileImages; /* 所有缩略瓦块 */
  public int gridCols = 2; /* 分块列数 */
  public int gridRows = 2; /* 分块行数 */
  /**
   * Slot index of the gap, row-major over the grid, so 2 is the lower-left slot of the 2x2 grid.
   * Within this class only setIndexOf changes it.
   */
  private int currentIndex = 2; /* 当前可用位置（即空缺） */
  static Image[] markerImages; /* 所有标记 */
  /**
   * Static, so it is shared by every instance; toggleStateTick flips it between 0 and 1.
   */
  public static int state = -1;
  private int previousState = 0; /* 前状态 */
  /**
   * Marker offsets in cursor pixels for actors 0, 1 and 2, written by setSlotOffset and read by
   * drawUnits.
   */
  private int offsetX0; /* 0 */
  private int offsetY0; /* 0 */
  private int offsetX1; /* 1 */
  private int offsetY1; /* 1 */
  private int offsetX2; /* 2 */
  private int offsetY2; /* 2 */
  /**
   * Shared by toggleStateTick and resetStateTimer, so calling both advances the same counter.
   */
  private int tickCount; /* 滚动时间 */
  /**
   * Size of a resampled cursor image, set by loadUnits; setSlotOffset scales actor positions into
   * it.
   */
  private static int unitWidth; /* 碎块宽 */
  private static int unitHeight; /* 碎块高 */
  /**
   * One cursor per slot, indexed like the grid; the entry at the gap is null.
   */
  private SlidingCursor[] units; /* 可拖动地图碎块 */
  /**
   * Opaque white; buildTileImage makes pixels of exactly this colour transparent.
   */
  private int transparentColor = 0xFFFFFFFF;
  public static int cameraX;
  public static int cameraY;
  /**
   * Scroll requests for up, down, left and right, in the order updateCamera checks them; each one
   * is cleared when it is handled.
   */
  public static boolean[] scrollFlags = new boolean[4];

  public final int getCurrentIndex() {
    return currentIndex;
  }

  /**
   * Returns the cursor's x and y plus its size at 12 px per tile. For an empty slot or an index
   * out of range, the exception is caught and a 1x1 box at 0,0 comes back.
   */
  public final int[] getUnitPosition(int index) {
    int[] re = new int[4];
    try {
      int[] pos = units[index].getPosition();
      re[0] = pos[0];
      re[1] = pos[1];
      re[2] = 12 * pieceWidth;
      re[3] = pieceHeight * 12;
    } catch (Exception e) {
      re[0] = 0;
      re[1] = 0;
      re[2] = 1;
      re[3] = 1;
    }
    return re;
  }

  /**
   * loadLayers must run first, and the mini sheet must be sliced before loadUnits, because
   * buildTileImage draws with miniTileImages. loadUnits rewrites the entries of mapFiles in place.
   */
  public TileMap(String[] mapFiles, String sheet, int cols, int rows, int ppCursor) {
    try {
      this.loadLayers(mapFiles, gridCols, gridRows, currentIndex);
    } catch (Exception e) {
      e.printStackTrace();
    }
    tileImages = sliceSheet(sheet, tileImages, 32); /* 读取地图 */
    // The mini sheet name adds "m" before ".png", so "tiles.png" becomes "tilesm.png".
    sheet = sheet.substring(0, sheet.indexOf(".png")) + "m.png";
    miniTileImages = sliceSheet(sheet, miniTileImages, 12); /* 读取小地图 */
    try {
      loadUnits(mapFiles, gridCols, gridRows, currentIndex);
    } catch (Exception e) {
      e.printStackTrace();
    }
    setState(1);
  }

  /******************************getter setter*******************************/
  /* 设置地图状态 */
  public final void setState(int nextState) {
    // previousState is taken from the static state, so it holds the last state set by any
    // instance.
    previousState = state;
    state = nextState;
  }

  public static int getState() {
    return state;
  }

  /**
   * 移动地图碎块
   *
   * @param index0
   *          移动起始碎块
   * @param index1
   *          移动目标碎块（空缺）
   */
  private void moveTileBlock(int index0, int index1) {
    // Turns a slot index into the map cell of the piece's top-left corner. For a 2x2 grid of
    // 10x8-tile pieces, slot 3 gives 1*10*2*8 + 1*10 = 170, which is row 8, column 10 of the
    // 20-wide map.
    index0 = index0 / gridCols * pieceWidth * gridCols * pieceHeight + index0 % gridCols * pieceWidth;
    index1 = index1 / gridCols * pieceWidth * gridCols * pieceHeight + index1 % gridCols * pieceWidth;
    /* 地图碎块随着可用地图位置移动 */
    byte[] temp;
    // Each layer is copied out first and then written at the gap with a row stride of
    // gridCols*pieceWidth, which equals mapCols.
    temp = extractBlock(groundTiles, index0, pieceWidth, pieceHeight);
    copyBlockRows(groundTiles, temp, index1, pieceWidth, pieceHeight, gridCols);
    temp = extractBlock(objectTiles, index0, pieceWidth, pieceHeight);
    copyBlockRows(objectTiles, temp, index1, pieceWidth, pieceHeight, gridCols);
    temp = extractBlock(coverTiles, index0, pieceWidth, pieceHeight);
    copyBlockRows(coverTiles, temp, index1, pieceWidth, pieceHeight, gridCols);
    /* 空缺放到移动地图那一方 */
    for (int i = 0; i < temp.length; i++) {
      temp[i] = -1;
    }
    copyBlockRows(groundTiles, temp, index0, pieceWidth, pieceHeight, gridCols);
    copyBlockRows(objectTiles, temp, index0, pieceWidth, pieceHeight, gridCols);
    copyBlockRows(coverTiles, temp, index0, pieceWidth, pieceHeight, gridCols);
  }

  /**
   * Reads a w by h block starting at cell idx, stepping mapCols cells per row, into a packed
   * array; mapCols must already be the whole map width.
   */
  private static byte[] extractBlock(byte[] source, int idx, int w, int h) {
    byte[] temp = new byte[w * h];
    for (int r = 0; r < h; r++) {
      System.arraycopy(/* sour(bytes) */source, /* cp_from */idx + r * mapCols, /* buff */temp, /* cp_to */r * w, /* size */w);
    }
    return temp;
  }

  /******************************地图方向*******************************/
  public final void setSlotOffset(int x, int y, int index) {
    switch (index) {
      case 0:
        // This scales the actor's pixel position inside its piece (each piece is pieceWidth*32 px
        // wide) to the size of the cursor image. For example, with pieceWidth=10, x=480 and
        // unitWidth=115: 480%320=160, and 115*160/320=57.
        offsetX0 = unitWidth * (x % (pieceWidth << 5)) / (pieceWidth << 5);
        offsetY0 = unitHeight * (y % (pieceHeight << 5)) / (pieceHeight << 5);
        break;
      case 1:
        offsetX1 = unitWidth * (x % (pieceWidth << 5)) / (pieceWidth << 5);
        offsetY1 = unitHeight * (y % (pieceHeight << 5)) / (pieceHeight << 5);
        break;
      case 2:
        offsetX2 = unitWidth * (x % (pieceWidth << 5)) / (pieceWidth << 5);
        offsetY2 = unitHeight * (y % (pieceHeight << 5)) / (pieceHeight << 5);
        break;
      default:
        break;
    }
  }

  /**
   * 绘制拖动块和位置追踪标记
   *
   * @param g
   * @param actors
   */
  public final void drawUnits(Graphics g, Actor[] actors) {
    int twX; /* 位置标记偏移 */
    int twY; /* 位置标记偏移 */
    SlidingCursor cur; /* 被绘制的拖动块 */
    int[] curPosition; /* 被绘制的拖动块位置 */
    // Each occupied cursor is drawn, then every actor whose slot matches gets its marker on top.
    // The cursor is updated only after drawing, so its new position shows on the next frame.
    for (int i = 0; i < units.length; i++) {
      if (units[i] != null) {
        cur = units[i];
        curPosition = cur.getPosition();
        g.drawImage(cur.image, curPosition[0], curPosition[1], 0);
        for (int j = 0; j < actors.length; j++) {
          if (actors[j] == null) {
            continue;
          }
          boolean aF = actors[j].isFlipped();
          int aIndex = getSlotIndex(actors[j]);
          if (i == aIndex) {
            // Actors past index 2 get no offset; actors 1 and 2 are raised a further 4 and 2 px.
            twX = 0;
            twY = 0;
            if (j == 0) {
              twX = offsetX0;
              twY = offsetY0;
            }
            if (j == 1) {
              twX = offsetX1;
              twY = offsetY1 - 4;
            }
            if (j == 2) {
              twX = offsetX2;
              twY = offsetY2 - 2;
            }
            cur = units[aIndex];
            curPosition = cur.getPosition();
            if (markerImages[j] != null) {
              int trans = 0;
              if (j == 0 && !aF) {
                // The mirror is applied to actor 0's marker when that actor is not flipped.
                trans = javax.microedition.lcdui.game.Sprite.TRANS_MIRROR; /* 水平镜像 */
              }
              // The marker's bottom centre sits at the cursor position plus the offset, moved up
              // by half the marker width and down by 12 px.
              g.drawRegion(markerImages[j], 0, 0, markerImages[j].getWidth(),
                      markerImages[j].getHeight(), trans, curPosition[0] + twX,
                      curPosition[1] + twY - (markerImages[j].getWidth() >> 1) + 12,
                      Graphics.HCENTER | Graphics.BOTTOM);
            }
          }
        }
        units[i].update();
      }
    }
  }

  /******************************延迟*******************************/
  public final void toggleStateTick() {
    // Every 5 ticks the state flips between 0 and 1.
    if (++tickCount == 5) {
      // A state other than 0 or 1 is left as it is, but the counter still resets.
      if (state == 0) {
        setState(1);
      } else if (state == 1) {
        setState(0);
      }
      tickCount = 0;
    }
  }

  public final void resetStateTimer() {
    // Writes state directly, so previousState is not updated as it would be through setState.
    if (++tickCount == 10) {
      state = 0;
      tickCount = 0;
    }
  }

  /**
   * 移动拖动块
   *
   * @param index
   *          移动起始块
   */
  private void moveUnitSlot(int index) {
    // Only the cursor array changes here; moveTileBlock moves the tile data.
    units[currentIndex] = units[index];/*---------------------------------把index位置的地图块移过去填空*/
    units[index] = null;/*-----------------------------------------------------------index位置填空*/
  }

  /**
   * True while the cursor in the gap slot is still moving. The moves here leave currentIndex
   * unchanged, so the cursor that just moved stays in that slot and blocks another move until it
   * stops.
   */
  private boolean isCurrentBusy() {
    if (units[currentIndex] != null) {
      if (SlidingCursor.isMoving(units[currentIndex])) {
        return true;
      }
    }
    return false;
  }

  /**
   * Directions 1 to 4 mean the piece moved left, right, up or down. An actor is moved only if one
   * step from its slot, against the move, lands on the gap, which means it stands on the piece
   * being moved.
   */
  private void shiftActorsInDirection(Actor[] actors, int direction) {
    int index = 0;
    for (int i = 0; i < actors.length; i++) {
      if (actors[i] == null) {
        continue;
      }
      switch (direction) { /* 获取方向 */
        case 1:
          index = getSlotIndex(actors[i]) - 1;
          break;
        case 2:
          index = getSlotIndex(actors[i]) + 1;
          break;
        case 3:
          index = getSlotIndex(actors[i]) - gridCols;
          break;
        case 4:
          index = getSlotIndex(actors[i]) + gridCols;
          break;
      }
      if (currentIndex != index) {
        continue;
      }
      // The offset is taken from the old position; a move is a whole piece wide, so the position
      // within the piece does not change.
      setSlotOffset(actors[i].getX(), actors[i].getY(), i);
      /* 角色位置跟随移动的碎块 */
      Actor actor = actors[i];
      int newX, newY, newCamX, newCamY;
      newX = actor.getX();
      newY = actor.getY();
      newCamX = cameraX;
      newCamY = cameraY;
      switch(direction) {
        case 1:
          newX -= pieceWidth << 5;
          newCamX -= pieceWidth << 5;
          break;
        case 2:
          newX += pieceWidth << 5;
          newCamX += pieceWidth << 5;
          break;
        case 3:
          newY -= pieceHeight << 5;
          newCamY -= pieceHeight << 5;
          break;
        case 4:
          newY += pieceHeight << 5;
          newCamY += pieceHeight << 5;
          break;
      }
      // The actor moves by a whole piece, so it keeps its place on that piece. The camera follows
      // only for a phase-0 actor and is clamped to the map.
      actor.setX(newX);
      actor.setY(newY);
      if (actor.getPhase() == 0) {
        setCameraX(newCamX);
        setCameraY(newCamY);
      }
    }
  }

  /**
   * Slides the piece to the right of the gap into it, so that piece moves left. With gridCols 2
   * the check blocks gaps 1 and 3, the right column, and allows 0 and 2, where (-1)%2 and 1%2 are
   * not 0.
   */
  public final void moveRight(Actor[] actors) {
    if ((currentIndex - 1) % gridCols == 0) {
      System.out.println("右边界无法移动~");
      return;
    }
    // The steps run in order: cursor, tiles, actors. The animation then starts on the cursor that
    // now sits in the gap slot.
    if (isCurrentBusy()) return;
    moveUnitSlot(currentIndex + 1);
    moveTileBlock(currentIndex + 1, currentIndex);
    shiftActorsInDirection(actors, 1);
    units[currentIndex].startMoveLeft();
  }

  /**
   * Slides the piece to the left of the gap into it, moving it right; blocked when the gap is in
   * the left column.
   */
  public final void moveLeft(Actor[] actors) {
    if (currentIndex % gridCols == 0) {
      System.out.println("左边界无法移动~");
      return;
    }
    if (isCurrentBusy()) return;
    moveUnitSlot(currentIndex - 1);
    moveTileBlock(currentIndex - 1, currentIndex);
    shiftActorsInDirection(actors, 2);
    units[currentIndex].startMoveRight();
  }

  /**
   * Slides the piece below the gap up into it; blocked when the gap is in the bottom row, such as
   * slots 2 and 3 of a 2x2 grid.
   */
  public final void moveDown(Actor[] actors) {
    if (currentIndex >= (gridRows - 1) * gridCols) {
      System.out.println("下边界无法移动~");
      return;
    }
    if (isCurrentBusy()) return;
    moveUnitSlot(currentIndex + gridCols);
    moveTileBlock(currentIndex + gridCols, currentIndex);
    shiftActorsInDirection(actors, 3);
    units[currentIndex].startMoveUp();
  }

  /**
   * Slides the piece above the gap down into it; blocked when the gap is in the top row.
   */
  public final void moveUp(Actor[] actors) {
    if (currentIndex < gridCols) {
      System.out.println("上边界无法移动~");
      return;
    }
    if (isCurrentBusy()) return;
    moveUnitSlot(currentIndex - gridCols);
    moveTileBlock(currentIndex - gridCols, currentIndex);
    shiftActorsInDirection(actors, 4);
    units[currentIndex].startMoveDown();
  }

  /**
   * With 10x8-tile pieces, each piece is 320x256 px, so x=480, y=300 gives 1 + 1*2 = slot 3.
   */
  private int getSlotIndex(Actor actor) {
    return actor.getX() / (pieceWidth << 5) + actor.getY() / (pieceHeight << 5) * gridCols;
  }

  /******************************加载拖动地图*******************************/
  /**
   * 加载可拖动地图
   *
   * @param mapFiles
   *          所有地图名称
   * @param gridCols
   *          列数
   * @param gridRows
   *          行数
   * @param currentIndex
   *          空缺位置
   */
  private void loadUnits(String[] mapFiles, int gridCols, int gridRows, int currentIndex) {
    String temp;
    // The array is created once and reused on later calls.
    if (units == null) units = new SlidingCursor[gridCols * gridRows];
    for (int i = 0; i < mapFiles.length; i++) {
      // Rewrites the caller's entries from ".map" to ".png"; the names are cut back to their stem
      // below.
      mapFiles[i] = mapFiles[i].substring(0, mapFiles[i].indexOf(".map"));
      mapFiles[i] += ".png";
    }
    Image[] cut;
    // skip drops to -1 after the gap, so later slots use the file before them: with the gap at 2,
    // slots 0, 1 and 3 use files 0, 1 and 2.
    int skip = 0;
    for (int i = 0; i < this.gridRows; i++) {
      for (int j = 0; j < this.gridCols; j++) {
        if (i * this.gridCols + j == currentIndex) {
          skip--;
          continue;
        }
        temp = mapFiles[i * this.gridCols + j + skip];
        temp = temp.substring(0, temp.indexOf(".png"));
        /* 加载拖动块 */
        cut = this.loadImageSet(temp + "m.map", new Image[2]);
        // Scaled to 115x90 px; unitWidth and unitHeight take that size from each piece in turn.
        cut[0] = ImageUtil.resample(cut[0], 23 * 5, 18 * 5);
        cut[1] = ImageUtil.resample(cut[0], 23 * 5, 18 * 5);
        unitWidth = cut[0].getWidth();
        unitHeight = cut[0].getHeight();
        // Cursors are laid out on a grid with a 5 px gap between them. For example, column 1
        // starts at x = unitWidth + 5.
        units[i * this.gridCols + j] = new SlidingCursor(this,
                i * this.gridCols + j, j * unitWidth + j * 5, i * unitHeight + i * 5, cut[0]);
      }
    }
  }

  /**
   * 读取图片集
   *
   * @param resPath
   *          路径
   * @param des 返回图片集
   * @return
   */
  private Image[] loadImageSet(String resPath, Image[] des) {/* map */
    // Format: two unsigned shorts for width and height, then width*height unsigned shorts for the
    // ground layer, as many for the object layer, and width*height single bytes for the cover
    // layer, each stored row by row. Only the low 8 bits of each short are kept, so 0xFFFF becomes
    // -1, the empty tile.
    try {
      /* 从地图文件中读取尺寸和图块ID，并据此创建图片 */
      InputStream in = "".getClass().getResourceAsStream(resPath);/* 获取文件输入流 */
      DataInputStream dis = new DataInputStream(in);/* 创建数据输入流 */
      /* 初始化地图 */
      int mapWidth = dis.readUnsignedShort();/* w */
      int mapHeight = dis.readUnsignedShort();/* h */
      byte[] maps = new byte[mapWidth * mapHeight];/* map */
      byte[] marks = new byte[mapWidth * mapHeight];/* m */
      byte[] covers = new byte[mapWidth * mapHeight];
      /* 地图 */
      for (int i = 0; i < mapHeight; i++) { /* 高 */
        for (int j = 0; j < mapWidth; j++) {/* 宽 */
          maps[j + mapWidth * i] = (byte) dis.readUnsignedShort();
          /* 读取地图数据 */
        }
      }
      /* 标记 */
      for (int i = 0; i < mapHeight; i++) { /* 高 */
        for (int j = 0; j < mapWidth; j++) {/* 宽 */
          marks[j + mapWidth * i] = (byte) dis.readUnsignedShort();
          /* 读取地图数据 */
        }
      }
      /* 角 */
      for (int i = 0; i < mapHeight; i++) { /* 高 */
        for (int j = 0; j < mapWidth; j++) {/* 宽 */
          covers[j + mapWidth * i] = dis.readByte();
          /* 读取地图数据 */
        }
      }
      dis.close();
      /* 创建图片 */
      des[0] = buildTileImage(maps, mapWidth, mapHeight);
      des[1] = buildTileImage(marks, mapWidth, mapHeight);
      return des;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Draws each cell with a 12 px mini tile. A cell of -1 masks to 0x3fff and is skipped, which
   * leaves the white fill of a new mutable image.
   */
  private Image buildTileImage(byte[] maps, int mapWidth, int mapHeight) {
    /* 绘制所有瓦块 */
    Image image = Image.createImage(mapWidth * 12, mapHeight * 12);
    try {
      Graphics g = image.getGraphics();
      byte c;
      int indexOffset;
      int tileW = 12;
      int tileH = 12;
      int transform = 0;
      for (int y = 0; y < mapHeight; ++y) {
        for (int x = 0; x < mapWidth; ++x) {
          c = maps[x + mapWidth * y];
          indexOffset = c & 0x3fff;
          /* 空缺瓦块不绘制 */
          if (indexOffset == 0x3fff) {
            continue;
          }
          Sprite.drawAligned(g, miniTileImages[indexOffset],
                  0, 0, tileW, tileH, transform, x * tileW, y * tileH, 0);
        }
      }
    } catch (Exception e) {
      System.out.println("生成小地图错误");
    }
    /* 透明色处理 */
    int w = image.getWidth();
    int h = image.getHeight();
    int[] pix = new int[w * h];
    image.getRGB(pix, 0, w, 0, 0, w, h);
    for (int x = 0; x < w; x++) {
      for (int y = 0; y < h; y++) {
        if (transparentColor == pix[w * y + x]) {
          pix[w * y + x] &= 0x00ffffff;
        }
      }
    }
    image = Image.createRGBImage(pix, w, h, true);
    return image;
  }

  /******************************读取地图*******************************/
  private void loadLayers(String[] mapList, int gridCols, int gridRows, int currentIndex) {
    try {
      int mapsNum = gridCols * gridRows - 1;
      /* 初始化分块地图 */
      byte[][] maps = new byte[mapsNum][];
      byte[][] marks = new byte[mapsNum][];
      byte[][] covers = new byte[mapsNum][];
      for (int i = 0; i < mapsNum; i++) {
        InputStream in = "".getClass().getResourceAsStream(mapList[i]);
        /* 读取文件 */
        DataInputStream dis = new DataInputStream(in);
        /* 创建数据输入流 */
        /* 初始化地图 */
        mapCols = dis.readUnsignedShort();
        mapRows = dis.readUnsignedShort();
        // These whole-map arrays are replaced by the results of assembleLayer below.
        if (groundTiles == null) {
          groundTiles = new byte[mapCols * mapRows * gridCols * gridRows];
        }
        if (objectTiles == null) {
          objectTiles = new byte[mapCols * mapRows * gridCols * gridRows];
        }
        if (coverTiles == null) {
          coverTiles = new byte[mapCols * mapRows * gridCols * gridRows];
        }
        byte[] map = new byte[mapCols * mapRows];
        /* 读取到的地图 */
        byte[] mark = new byte[mapCols * mapRows];
        /* 读取到的标记 */
        byte[] cover = new byte[mapCols * mapRows];
        /* 读取到的角 */
        if (maps[i] == null) {
          maps[i] = new byte[mapCols * mapRows];
        }
        if (marks[i] == null) {
          marks[i] = new byte[mapCols * mapRows];
        }
        if (covers[i] == null) {
          covers[i] = new byte[mapCols * mapRows];
        }
        /* 地图 */
        for (int y = 0; y < mapRows; y++) { /* 高 */
          for (int x = 0; x < mapCols; x++) {/* 宽 */
            map[x + mapCols * y] = (byte) dis.readUnsignedShort();
          }
        }
        /* 等待读取标记 */
        for (int y = 0; y < mapRows; y++) { /* 高 */
          for (int x = 0; x < mapCols; x++) {/* 宽 */
            mark[x + mapCols * y] = (byte) dis.readUnsignedShort();/* 地图列读取标记 */
          }
        }
        /* 等待读取角 */
        for (int y = 0; y < mapRows; y++) { /* 高 */
          for (int x = 0; x < mapCols; x++) {/* 宽 */
            cover[x + mapCols * y] = dis.readByte();
          }
        }
        dis.close();
        /* 复制数据 */
        System.arraycopy(map, 0, maps[i], 0, map.length);
        System.arraycopy(mark, 0, marks[i], 0, mark.length);
        System.arraycopy(cover, 0, covers[i], 0, cover.length);
      }
      /* 分块拼合 */
      groundTiles = assembleLayer(gridCols, gridRows, maps, mapCols, mapRows, currentIndex);
      objectTiles = assembleLayer(gridCols, gridRows, marks, mapCols, mapRows, currentIndex);
      coverTiles = assembleLayer(gridCols, gridRows, covers, mapCols, mapRows, currentIndex);
      // Only here do mapCols and mapRows switch from piece size to whole-map size, so pieceWidth
      // and pieceHeight must be copied from them first.
      pieceWidth = mapCols;
      pieceHeight = mapRows;
      mapCols = mapCols * gridCols;
      mapRows = mapRows * gridRows;
    } catch (Exception e) {
      // On failure the stack trace is printed, and the static sizes may still hold piece-size
      // values.
      e.printStackTrace();
    }
  }

  /**
   * Places each piece by slot; slots after the gap take map[i-1] because the file list skips the
   * gap.
   */
  private byte[] assembleLayer(int gridCols, int gridRows, byte[][] map,
          int mapCols, int mapRows, int currentIndex) {
    byte[] result = new byte[gridRows * mapRows * (gridCols * mapCols)];/* 拼合排布大地图 */
    for (int i = 0; i < gridCols * gridRows; i++) {
      byte[] mapData;
      if (i == currentIndex) {/*---------------------------------------------------------大地图空缺*/
        int index = 0;
        // When the gap is not slot 0, slot 0 was copied on an earlier pass, so map[0] can be
        // reused as a buffer of -1 for the gap.
        if (currentIndex != 0) {
          mapData = map[0];
          index = 0;
        } else {
          mapData = map[1];
          index = 1;
        }
        for (int j = 0; j < map[index].length; j++) {
          mapData[j] = -1;/*-------------------------------------------------------小地图填空*/
        }
      } else if (currentIndex < i) {
        mapData = map[i - 1];
      } else {
        mapData = map[i];/*------------------------------------------------------------------分割地图拼合大地图*/
      }
      // Start cell of slot i: with 10x8 pieces on 2 columns, slot 3 starts at 10 + 1*10*2*8 = 170.
      copyBlockRows(result, mapData,
              i % gridCols * mapCols + i / gridCols * mapCols * gridCols * mapRows,
              mapCols, mapRows, gridCols);
    }
    return result;
  }

  /**
   * Copies h rows of w bytes from the packed buff into dest at cell dx, with a row stride of w*sp
   * cells; sp is pieces per row, so w*sp is the whole map width. Returns dest.
   */
  private static byte[] copyBlockRows(byte[] dest, byte[] buff, int dx,
          int w, int h, int sp) {
    for (int r = 0; r < h; r++) {
      System.arraycopy(/* sour(bytes) */buff, /* cp_from */0 + r * w,
              /* buff */dest, /* cp_to */dx + r * w * sp, /* size */w);
    }
    return dest;
  }

  /******************************读取地图碎块*******************************/
  /**
   * 切分图片
   *
   * @param f
   *          图片路径
   * @param o
   *          图片数组，出错时返回
   * @param w
   *          瓦块边长
   * @return 返回切分后的图片数组
   */
  private static Image[] sliceSheet(String f, Image[] o, int w) {
    // Cuts the sheet into square w px tiles in row order; leftover pixels at the right or bottom
    // edge are dropped. If loading fails, o is returned unchanged.
    Image[] tiles = o;
    try {
      Image t = ImageUtil.loadImage(f);
      int cols = t.getWidth() / w;
      int rows = t.getHeight() / w;
      tiles = new Image[cols * rows];
      for (int i = 0; i < rows; i++) {
        for (int j = 0; j < cols; j++) {
          tiles[i * cols + j] = Image.createImage(/* 路径 */t, /* 偏移 */j * w,
                  i * w, /* 截取宽、高 */w, w, /* 反转 */0);
        }
      }
      return tiles;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return tiles;
  }

  /******************************绘图*******************************/
  /**
   * 绘制地图图层
   *
   * @param g
   *          传入绘图参数
   * @param layer
   *          绘制图层
   */
  public final void drawLayer(Graphics g, int mapX, int mapY, int layer, int renderLevel) {
    g.setClip(0, 0, viewWidth, viewHeight);
    byte[] maps = null;/*====================================获取图层*/
    switch (layer) {
      case 0:
        maps = groundTiles;/*==================================地面层*/
        break;
      case 1:
        maps = objectTiles;/*==================================物品层*/
        break;
      case 2:
        maps = coverTiles;/*==================================遮盖层*/
        break;
    }
    int c;
    int indexOffset;
    // mapX is the layer's draw offset, so it is normally zero or negative. A viewCols/viewRows
    // span of screen/32, rounded up, + 1 covers the partly visible edge tiles.
    int startCol = -mapX / 32;/* 可见区域起始列 */
    // mapX = -100 gives startCol 100/32 = 3.
    int startRow = -mapY / 32;/* 可见区域起始行 */
    int endCol = startCol + viewCols;
    int endRow = startRow + viewRows;
    final int transform = 0;
    for (int i = startRow; i < endRow; i++) {
      if (i < 0 || i >= mapRows)
        continue;
      for (int j = startCol; j < endCol; j++) {
        if (j < 0 || j >= mapCols)
          continue;
        /* 只绘制镜头范围内的瓦块 */
        int leftCol = cameraX / 32;
        int topRow = cameraY / 32;
        if (j >= leftCol && j <= leftCol + (Screen.width + 31) / 32
                && i >= topRow && i <= topRow + Screen.height / 32) {
          c/* 因为地图里的数据是有符号的，所以要变成大于0的数*/
                  = maps[j + mapCols * i];/*-----------------从图层数组里读出数据*/
          // The byte is sign-extended, so -1 masks to 0x3fff, the no-draw code.
          indexOffset = c & 0x3fff;
          /* NO DRAW TILE */
          if (indexOffset == 0x3fff) {
            continue;/*-----------------------------------------------------------空缺标记*/
          }
          Sprite.drawAligned(g, tileImages[indexOffset], 0, 0, 32, 32, transform, (j << 5) + mapX, (i << 5) + mapY, 0);
        }
      }
    }
  }

  /**************************************参考点*****************************************/
  public static int[] findSpawnPoint(int index) {
    // Scans the cover layer for the first cell with value 5 and returns its centre in pixels. With
    // mapCols 20, cell 45 gives (5*32+16, 2*32+16) = (176, 80); if no cell matches, cell 0 gives
    // (16, 16).
    int cell = 0;
    for (int i = 0; i < coverTiles.length; i++) {
      if (coverTiles[i] == 5) {
        cell = i;
        break;
      }
    }
    return new int[]{(cell % mapCols << 5) + 16, (cell / mapCols << 5) + 16};
  }

  /**
   * 获取某像素点的覆盖物图片ID
   *
   * @param pixelX
   *          像素坐标X
   * @param pixelY
   *          像素坐标Y
   * @return 返回坐标点被遮盖的遮盖物ID
   */
  public static final byte getTileAtPixel(int pixelX, int pixelY) {
    byte coverCode = 0;
    // Returns -1 outside the map, which is the same value empty cells hold. Pixel (70, 40) reads
    // cell row 1, column 2.
    if (pixelY >= (mapRows << 5) || pixelY < 0 || pixelX >= (mapCols << 5) || pixelX < 0) {
      return -1;
    }/* 大于地图像素值或小于0则返回 */
    try {
      coverCode = coverTiles[pixelY / 32 * mapCols + pixelX / 32];
      /* 注意是Y*x */
    } catch (ArrayIndexOutOfBoundsException re) {                              /* 越界返回-1 */
      return -1;
    } catch (Exception e) {
    }
    return coverCode;
  }

  /**
   * 获取某格子的覆盖物ID
   *
   * @param cellX
   *          格子坐标X
   * @param cellY
   *          格子坐标Y
   * @return
   */
  public static final byte getTileAtCell(int cellX, int cellY) {
    byte coverCode = 0;
    // A row index equal to mapRows passes this check but falls outside the array, so the catch
    // returns -1.
    if (cellY > mapRows || cellY < 0 || cellX >= mapCols || cellX < 0) {
      return -1;
    }/* 大于地图格子数或小于0则返回 */
    try {
      coverCode = coverTiles[cellY * mapCols + cellX];
    } catch (ArrayIndexOutOfBoundsException re) {                              /* 越界返回-1 */
      return -1;
    } catch (Exception e) {
    }
    return coverCode;
  }

  public static final byte[] getCoverLayer() {
    // Returns the field's array itself, so writes through it change the map.
    return coverTiles;
  }

  public static final int getPixelWidth() {
    return mapCols << 5;
  }

  public static final int getPixelHeight() {
    return mapRows << 5;
  }

  public static final int getColumnCount() {
    return mapCols;
  }

  public static void updateCamera(Actor actor) {
    // The camera first snaps to the actor, clamped to the map. After that, at most one scroll flag
    // is used per call and then cleared.
    setCameraX(actor.getX() - Screen.offsetX);
    setCameraY(actor.getY() - Screen.offsetY);
    // The speed step is applied to the camera values after the snap above.
    int s = actor.speed, cx = cameraX, cy = cameraY;
    if (scrollFlags[0]) {
      scrollFlags[0] = !scrollFlags[0];
      cy -= s;
      // Scrolling up is skipped if it would go above 0 or if the actor is within half a screen of
      // the bottom edge; the flag is cleared either way.
      if (cy < 0 || actor.getY() > (mapRows << 5) - (Screen.height >> 1)) {
        return;
      }
      setCameraY(cy);
    } else if (scrollFlags[1]) {
      scrollFlags[1] = !scrollFlags[1];
      cy += s;
      if (cy > (mapRows << 5) - Screen.height
              || actor.getY() < Screen.height >> 1) {
        return;
      }
      setCameraY(cy);
    } else if (scrollFlags[2]) {
      scrollFlags[2] = !scrollFlags[2];
      cx -= s;
      if (cx < 0 || actor.getX() > (mapCols << 5) - (Screen.width >> 1)) {
        return;
      }
      setCameraX(cx);
    } else if (scrollFlags[3]) {
      scrollFlags[3] = !scrollFlags[3];
      cx += s;
      if (cx > (mapCols << 5) - Screen.width || actor.getX()
              < Screen.width >> 1) {
        return;
      }
      setCameraX(cx);
    }
  }

  public static int getCameraX() {
    return cameraX;
  }

  public static int getCameraY() {
    return cameraY;
  }

  private static void setCameraX(int i) {
    // Clamps to the range 0 to map width minus screen width: a 640 px map on a 240 px screen turns
    // 500 into 400. If the map is narrower than the screen, the upper bound is negative and wins.
    cameraX = (i =
            (i < 0) ? 0 : i)
            > (mapCols << 5)
            - Screen.width
            ? (mapCols << 5) - Screen.width : i;
  }

  private static void setCameraY(int i) {
    cameraY = (i =
            (i < 0) ? 0 : i)
            > (mapRows << 5)
            - Screen.height
            ? (mapRows << 5) - Screen.height : i;
  }

  public static void setCamera(int x, int y) {
    // Unlike setCameraX and setCameraY, this does no clamping.
    cameraX = x;
    cameraY = y;
  }

  static int getIndexOf(TileMap x) {
    // Package-level access to currentIndex; setIndexOf is the only place this class writes it
    // after initialization.
    return x.currentIndex;
  }

  static void setIndexOf(TileMap x, int i) {
    x.currentIndex = i;
  }
}
