import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Popup extends SaveBuffer {
   public GameScreen canvas;
   byte state = 0;
   // Per-tip "already shown" flags, persisted under the "TUT" record
   static byte[] flags = new byte[15];
   static byte indexB = 0;
   static byte indexC = 1;
   static byte indexD = 2;
   static byte indexE = 4;
   static byte indexF = 5;
   static byte indexG = 6;
   static byte indexH = 7;
   static byte indexI = 8;
   static byte indexJ = 9;
   static byte indexK = 10;
   static byte indexL = 11;
   static byte indexM = 12;
   static byte indexN = 13;
   static byte indexO = 14;
   Image image;
   String title;
   String[] labels;
   GlobalSettings settings;
   StringList textList;
   int imageY;
   int textTop;
   int textY;
   int footerHeight = 0;
   int savedValue = 0;
   int imageX = 0;
   int arrowY = 0;
   int pendingFlag = 0;
   int endFlag = 0;
   int pendingAction = 0;
   int offsetY = 0;

   public Popup() {
      Trace.location = "gameTutorial";
      this.load();
   }

   public Popup(GameScreen canvas) {
      Trace.location = "gameTutorial";
      this.labels = canvas.tutorialLabels;
      this.canvas = canvas;
      this.settings = canvas.gameCanvas;
      this.textList = UiUtils.wrapText(
         this.settings.textRenderer, this.labels[0] + canvas.career.userTeam.name + this.labels[1], GameScreen.cellSize * 18
      );
      this.pendingAction = -1;
      this.state = 0;
      this.initState(this.state);
      this.load();
   }

   private void loadImage(int index) {
      Trace.location = "loadGuide";
      this.image = ImageLoader.load("/gameRunning/faces.png");
      this.image = Image.createImage(this.image, this.image.getWidth() / 7 * index, 0, this.image.getWidth() / 7, this.image.getHeight(), 0);
   }

   public Popup(GameScreen canvas, int state, boolean ignoreAction, int value) {
      Trace.location = "gameTutorial";
      this.labels = canvas.tutorialLabels;
      this.canvas = canvas;
      this.settings = canvas.gameCanvas;
      if (!ignoreAction) {
         this.pendingAction = value;
      }

      this.state = (byte)state;
      canvas.buildingFound = 0;
      this.savedValue = value;
      this.initState(state);

      try {
         this.advance();
      } catch (Exception e) {
         this.textList = UiUtils.wrapText(
            this.settings.textRenderer, "could not load text for " + state, GameScreen.cellSize * 18
         );
      }
   }

   private void initState(int state) {
      Trace.location = "init";
      switch (state) {
         case 0:
         case 1:
         case 2:
         case 3:
         case 4:
         case 5:
         case 15:
         case 80:
         case 82:
         case 84:
         case 86:
         case 92:
         case 98:
         case 104:
         case 106:
         case 112:
         case 114:
         case 116:
         case 118:
         case 122:
            this.title = this.labels[4];
            this.loadImage(0);
            return;
         case 50:
            this.title = this.labels[6];
            this.loadImage(4);
            break;
         default:
            break;
         case 52:
         case 54:
         case 56:
         case 100:
         case 102:
            this.loadImage(6);
            this.title = this.labels[3];
            return;
         case 58:
         case 96:
            this.loadImage(3);
            this.title = this.labels[2];
            return;
         case 60:
         case 66:
         case 68:
         case 70:
         case 72:
         case 74:
         case 76:
         case 78:
         case 88:
         case 90:
         case 94:
            this.title = this.labels[5];
            this.loadImage(1);
      }
   }

   public final void paint(Graphics g) {
      Trace.location = "paint";
      this.footerHeight = this.canvas.footerImage.getHeight();
      this.textTop = (this.textList.size() + 1) * this.settings.textRenderer.lineHeight
         + 17
         + this.settings.textRenderer.lineHeight
         - this.footerHeight;
      this.imageY = this.settings.screenHeight - this.image.getHeight() - this.textTop - this.settings.textRenderer.lineHeight;
      this.textY = this.imageY;
      this.imageX = this.image.getWidth() + (this.settings.screenWidth / 2 - this.image.getWidth()) / 2;
      this.arrowY = this.imageY + this.textTop;
      this.arrowY += (this.settings.screenHeight - this.image.getHeight() / 2 - this.arrowY) / 2;
      this.canvas.drawTopHud(g);
      g.translate(0, -this.footerHeight);
      g.setClip(0, 0, 360, 360);
      // Long texts shift the whole layout further down
      this.offsetY = 0;
      if (this.textList.size() > 14) {
         this.offsetY = this.offsetY + this.footerHeight;
      }

      if (this.textList.size() > 16) {
         this.offsetY = this.offsetY + this.footerHeight / 2;
      }

      if (this.textList.size() > 18) {
         this.offsetY = this.offsetY + this.footerHeight / 2;
      }

      this.imageY += this.offsetY;
      this.textY += this.offsetY;
      this.arrowY += this.offsetY;
      this.drawText(g);
      this.drawGuide(g);
      g.translate(0, this.footerHeight);
      this.drawSoftkeys(g);
   }

   public final void drawSoftkeys(Graphics g) {
      Trace.location = "drawSK";
      switch (this.state) {
         case 74:
            this.canvas.drawSoftkeys(g, this.canvas.keyCross, this.canvas.noKey, this.canvas.keyTick);
            return;
         case 80:
            this.canvas.drawSoftkeys(g, this.canvas.keyCross, this.canvas.keySelect, this.canvas.noKey);
            return;
         default:
            this.canvas.drawSoftkeys(g, this.canvas.noKey, this.canvas.keySelect, this.canvas.noKey);
      }
   }

   private void drawText(Graphics g) {
      UiUtils.drawRoundedBox(g, GameScreen.cellSize, this.imageY, GameScreen.cellSize * 18, this.textTop);
      this.textY = this.textY + this.settings.textRenderer.lineHeight / 2;
      this.textY = this.textY + this.settings.textRenderer.drawTextHeight(g, this.settings.screenWidth / 2, this.textY, this.title, 1, 0);
      this.settings.textRenderer.swapGlyphSet(0);

      for (int i = 0; i < this.textList.size(); i++) {
         this.textY = this.textY
            + this.settings.textRenderer.drawAligned(g, this.canvas.clipWidth / 2, this.textY, (Object) this.textList.get(i), 1, 0);
      }

      this.settings.textRenderer.swapGlyphSet(0);
   }

   private void drawGuide(Graphics g) {
      Trace.location = "drawGuide";
      g.setColor(0);
      g.fillRect(0, this.settings.screenHeight - this.image.getHeight() - 2 + this.offsetY, this.image.getWidth() + 2, this.image.getHeight() + 2);
      g.drawImage(this.image, 0, this.settings.screenHeight + this.offsetY, 36);
      g.setColor(16777215);

      for (int i = -9; i < 10; i++) {
         g.drawLine(this.imageX, this.arrowY, this.settings.screenWidth / 2 + i, this.imageY + this.textTop - 1);
      }

      g.setColor(0);
      g.drawLine(this.imageX, this.arrowY, this.settings.screenWidth / 2 - 10, this.imageY + this.textTop - 1);
      g.drawLine(this.imageX, this.arrowY, this.settings.screenWidth / 2 + 10, this.imageY + this.textTop - 1);
   }

   private void close() {
      Trace.location = "kill";
      this.endFlag = 1;
      this.canvas.moveToBuilding(5, true);
   }

   public final void advance() {
      Trace.location = "next";
      if (this.canvas.buildingFound != 1) {
         switch (this.state) {
            case 0:
               this.state = 6;
               this.textList = UiUtils.wrapText(this.settings.textRenderer, this.labels[7], GameScreen.cellSize * 18);
               break;
            case 2:
               this.canvas.startSlideshow(new int[]{0});
               this.state = 16;
               this.textList = UiUtils.wrapText(this.settings.textRenderer, this.labels[10], GameScreen.cellSize * 18);
               break;
            case 4:
               this.state = 11;
               this.textList = UiUtils.wrapText(
                  this.settings.textRenderer, this.labels[11] + this.labels[43], GameScreen.cellSize * 18
               );
               break;
            case 5:
               this.close();
               break;
            case 6:
               this.state = 17;
               this.textList = UiUtils.wrapText(this.settings.textRenderer, this.labels[8], GameScreen.cellSize * 18);
               break;
            case 7:
               this.state = 2;
               this.textList = UiUtils.wrapText(this.settings.textRenderer, this.labels[9], GameScreen.cellSize * 18);
               break;
            case 8:
               this.state = 9;
               this.textList = UiUtils.wrapText(this.settings.textRenderer, this.labels[48], GameScreen.cellSize * 18);
               break;
            case 9:
               this.state = 5;
               this.textList = UiUtils.wrapText(this.settings.textRenderer, this.labels[49], GameScreen.cellSize * 18);
               break;
            case 10:
               this.state = 5;
               break;
            case 11:
               this.canvas.startSlideshow(new int[]{6});
               this.state = 12;
               this.textList = UiUtils.wrapText(this.settings.textRenderer, this.labels[44], GameScreen.cellSize * 18);
               break;
            case 12:
               this.canvas.startSlideshow(new int[]{7});
               this.state = 13;
               this.textList = UiUtils.wrapText(this.settings.textRenderer, this.labels[45], GameScreen.cellSize * 18);
               break;
            case 13:
               this.canvas.startSlideshow(new int[]{8});
               this.state = 14;
               this.textList = UiUtils.wrapText(this.settings.textRenderer, this.labels[46], GameScreen.cellSize * 18);
               break;
            case 14:
               this.canvas.startSlideshow(new int[]{9});
               this.state = 8;
               this.textList = UiUtils.wrapText(this.settings.textRenderer, this.labels[47], GameScreen.cellSize * 18);
               break;
            case 15:
               this.state = 5;
               this.textList = UiUtils.wrapText(this.settings.textRenderer, this.labels[50], GameScreen.cellSize * 18);
               break;
            case 16:
               this.canvas.startSlideshow(new int[]{2});
               this.state = 4;
               this.textList = UiUtils.wrapText(this.settings.textRenderer, this.labels[42], GameScreen.cellSize * 18);
               break;
            case 17:
               this.state = 7;
               this.textList = UiUtils.wrapText(
                  this.settings.textRenderer,
                  this.labels[57] + '\n' + this.labels[58] + '\u000b' + this.labels[59],
                  GameScreen.cellSize * 18
               );
               break;
            case 50:
               this.state = 50;
               this.textList = UiUtils.wrapText(this.settings.textRenderer, this.labels[12], GameScreen.cellSize * 18);
               break;
            case 52:
               this.textList = UiUtils.wrapText(this.settings.textRenderer, this.labels[13], GameScreen.cellSize * 18);
               flags[indexB] = 1;
               break;
            case 54:
               flags[indexC] = 1;
               this.textList = UiUtils.wrapText(this.settings.textRenderer, this.labels[14], GameScreen.cellSize * 18);
               break;
            case 56:
               flags[indexD] = 1;
               this.textList = UiUtils.wrapText(this.settings.textRenderer, this.labels[15], GameScreen.cellSize * 18);
               break;
            case 58:
               this.textList = UiUtils.wrapText(this.settings.textRenderer, this.labels[18], GameScreen.cellSize * 18);
               break;
            case 60:
               this.state = 62;
               this.textList = UiUtils.wrapText(this.settings.textRenderer, this.labels[19], GameScreen.cellSize * 17);
               break;
            case 62:
               this.state = 64;
               this.textList = UiUtils.wrapText(this.settings.textRenderer, this.labels[23], GameScreen.cellSize * 18);
               break;
            case 64:
               this.endFlag = 1;
               this.textList = UiUtils.wrapText(this.settings.textRenderer, this.labels[24], GameScreen.cellSize * 17);
               break;
            case 66:
               this.endFlag = 1;
               this.textList = UiUtils.wrapText(this.settings.textRenderer, this.labels[30], GameScreen.cellSize * 18);
               break;
            case 68:
               this.endFlag = 1;
               this.textList = UiUtils.wrapText(this.settings.textRenderer, this.labels[25], GameScreen.cellSize * 18);
               break;
            case 70:
               this.state = 64;
               this.textList = UiUtils.wrapText(
                  this.settings.textRenderer, this.labels[26] + this.savedValue + this.labels[27], GameScreen.cellSize * 18
               );
               break;
            case 72:
               this.state = 64;
               this.textList = UiUtils.wrapText(
                  this.settings.textRenderer, this.labels[29] + this.savedValue + this.labels[27], GameScreen.cellSize * 18
               );
               break;
            case 74:
               this.endFlag = 1;
               this.textList = UiUtils.wrapText(this.settings.textRenderer, this.labels[31], GameScreen.cellSize * 18);
               break;
            case 76:
               this.endFlag = 1;
               this.textList = UiUtils.wrapText(this.settings.textRenderer, this.labels[32], GameScreen.cellSize * 18);
               break;
            case 78:
               this.state = 64;
               this.textList = UiUtils.wrapText(this.settings.textRenderer, this.labels[28], GameScreen.cellSize * 18);
               break;
            case 80:
               this.textList = UiUtils.wrapText(this.settings.textRenderer, this.labels[33], GameScreen.cellSize * 18);
               break;
            case 82:
               flags[indexE] = 1;
               this.endFlag = 1;
               this.textList = UiUtils.wrapText(this.settings.textRenderer, this.labels[16], GameScreen.cellSize * 18);
               break;
            case 84:
               this.state = 120;
               flags[indexF] = 1;
               this.textList = UiUtils.wrapText(this.settings.textRenderer, this.labels[17], GameScreen.cellSize * 18);
               break;
            case 86:
               flags[indexG] = 1;
               this.endFlag = 1;
               this.textList = UiUtils.wrapText(this.settings.textRenderer, this.labels[34], GameScreen.cellSize * 18);
               break;
            case 88:
               this.state = 90;
               this.textList = UiUtils.wrapText(this.settings.textRenderer, this.labels[21], GameScreen.cellSize * 17);
               break;
            case 90:
               this.endFlag = 1;
               this.textList = UiUtils.wrapText(this.settings.textRenderer, this.labels[22], GameScreen.cellSize * 17);
               break;
            case 92:
               this.endFlag = 1;
               this.textList = UiUtils.wrapText(this.settings.textRenderer, this.labels[35], GameScreen.cellSize * 18);
               break;
            case 94:
               this.state = 88;
               this.textList = UiUtils.wrapText(this.settings.textRenderer, this.labels[20], GameScreen.cellSize * 17);
               break;
            case 96:
               flags[indexH] = 1;
               this.textList = UiUtils.wrapText(this.settings.textRenderer, this.labels[36], GameScreen.cellSize * 18);
               break;
            case 98:
               flags[indexI] = 1;
               this.textList = UiUtils.wrapText(this.settings.textRenderer, this.labels[37], GameScreen.cellSize * 18);
               break;
            case 100:
               this.textList = UiUtils.wrapText(this.settings.textRenderer, this.labels[38], GameScreen.cellSize * 18);
               break;
            case 102:
               this.textList = UiUtils.wrapText(this.settings.textRenderer, this.labels[39], GameScreen.cellSize * 18);
               break;
            case 104:
               this.textList = UiUtils.wrapText(this.settings.textRenderer, this.labels[40], GameScreen.cellSize * 18);
               flags[indexJ] = 1;
               break;
            case 106:
               this.state = 108;
               this.textList = UiUtils.wrapText(this.settings.textRenderer, this.labels[51], GameScreen.cellSize * 18);
               this.pendingAction = -1;
               break;
            case 108:
               this.state = 110;
               this.textList = UiUtils.wrapText(this.settings.textRenderer, this.labels[52], GameScreen.cellSize * 18);
               break;
            case 110:
               this.pendingAction = -1;
               this.endFlag = 1;
               break;
            case 112:
               flags[indexK] = 1;
               this.textList = UiUtils.wrapText(this.settings.textRenderer, this.labels[53], GameScreen.cellSize * 18);
               break;
            case 114:
               flags[indexL] = 1;
               this.textList = UiUtils.wrapText(this.settings.textRenderer, this.labels[54], GameScreen.cellSize * 18);
               break;
            case 116:
               flags[indexM] = 1;
               this.textList = UiUtils.wrapText(this.settings.textRenderer, this.labels[56], GameScreen.cellSize * 18);
               break;
            case 118:
               flags[indexN] = 1;
               this.textList = UiUtils.wrapText(this.settings.textRenderer, this.labels[55], GameScreen.cellSize * 18);
               break;
            case 120:
               this.textList = UiUtils.wrapText(
                  this.settings.textRenderer, this.labels[60] + DebugLog.title + " +++", GameScreen.cellSize * 18
               );
               this.endFlag = 1;
               break;
            case 122:
               flags[indexO] = 1;
               this.textList = UiUtils.wrapText(this.settings.textRenderer, this.labels[61], GameScreen.cellSize * 18);
               break;
            default:
               this.textList = UiUtils.wrapText(this.settings.textRenderer, this.labels[41] + this.state, GameScreen.cellSize * 18);
         }

         this.textList.prepend(" ");
         this.textList.add(" ");
      }
   }

   public final void shutdown() {
      Trace.location = "shutdown";
      this.endFlag = 1;
      switch (this.state) {
         case 50:
            this.canvas.setupTransferFunds();
            this.canvas.activeTab = 1;
            this.canvas.screenState = 22;
            this.canvas.rowHeights = GameScreen.createSlider(3);
            this.canvas.rowHeights[1] = 1;
            break;
         case 52:
         case 54:
            this.canvas.countdownStart = System.currentTimeMillis();
            if (this.canvas.career.mode == 3) {
               this.canvas.countdownStart -= 10000L;
            }
            break;
         case 58:
            this.canvas.makeStadiumWithLoading();
      }

      this.save();
   }

   public final void resume() {
      Trace.location = "pgl";
      if (this.canvas.buildingFound == 1 && this.pendingFlag == 1) {
         this.canvas.doScroll();
         this.canvas.career.selectedTile = this.canvas.getSelectedTile();
      } else {
         this.pendingFlag = 0;
         this.canvas.buildingFound = 0;
      }
   }

   public static boolean isDisplayed(byte index) {
      Trace.location = "display";
      return flags[index] == 1 ? false : true;
   }

   public void save() {
      Trace.location = "save";
      this.beginSave("TUT");
      this.addByteArray(flags);
      this.doSave();
   }

   private void load() {
      Trace.location = "load";
      this.beginLoad("TUT");
      if (this.saveSlot != -1) {
         flags = this.getByteArray(flags);
         this.endLoad();
      }
   }

   public final void reset() {
      Trace.location = "reset";
      flags = new byte[15];
      this.save();
   }
}
