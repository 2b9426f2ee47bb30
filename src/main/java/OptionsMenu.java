import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class OptionsMenu extends BaseScreen {

    // 界面元素
    public Image hudImage;       // HUD底部图片
    public Image selectionBar;   // 选中条
    StringList menuItems;        // 菜单项列表
    StringList hintLines;        // 提示文本行
    BitmapFont font;             // 字体引用

    // 状态变量
    int selectedIndex = 0;       // 当前选中的菜单项
    int drawY;                   // 当前绘制Y坐标
    int inSubMenu = 0;            // 是否在子菜单中
    String[] labels;             // 菜单项标签
    String[] optionLabels;       // 从文件加载的标签


    public OptionsMenu(GlobalSettings gc) {
        Debug.tag = "gameOptions";

        // 从文件加载所有标签
        StringList labelList = UiUtils.loadTextFile("/commonFiles/extOptions.txt", this);
        this.optionLabels = new String[labelList.size()];
        for (int i = 0; i < this.optionLabels.length; i++) {
            this.optionLabels[i] = labelList.get(i);
        }

        // 初始化成员变量
        this.gameCanvas = gc;
        this.font = gc.textRenderer;

        // 设置标签属性
        labels = new String[4];
        // Label file lines 0 to 3 are the item labels, 4 is the title, and 5 and 6 are the hint
        // text. The file must have at least 7 lines or the constructor fails with an index error.
        labels[0] = this.optionLabels[0]; // 音乐
        labels[1] = this.optionLabels[1]; // 百分比设置
        labels[2] = this.optionLabels[2]; // 振动
        labels[3] = this.optionLabels[3]; // 清除数据

        // 加载HUD图片
        hudImage = ImageLoader.load("/gameRunning/smallHUD.png");

        // 加载选中条图片
        selectionBar = ImageLoader.load("/gameRunning/goldBar.png");

        // 初始化菜单项列表
        menuItems = new StringList();
        refreshMenuItems();

        // 加载、折行提示文本
        StringBuffer hintText = new StringBuffer().append(optionLabels[5]).append("+");
        hintText.append(optionLabels[6]);
        // Wrapped to width 140, which leaves less after the margin wrapText subtracts.
        hintLines = UiUtils.wrapText(gc.textRenderer, hintText.toString(), 140);
    }

    /**
     * 刷新菜单项显示文本
     */
    private void refreshMenuItems() {
        Debug.tag = "setText";
        // Rebuilt after every change so the visible text always matches the current settings.
        menuItems.clear();

        if (gameCanvas.volumeMusic == 0) {
            menuItems.add(labels[0] + moreText);
        } else {
            menuItems.add(labels[0] + hintText);
        }

        // Tempo is shown as a percentage.
        menuItems.add(labels[1] + gameCanvas.tempo + "%");

        if (gameCanvas.volumeFx == 0) {
            menuItems.add(labels[2] + moreText);
        } else {
            menuItems.add(labels[2] + hintText);
        }

        menuItems.add(labels[3]); // 显示"清除数据"
    }

    /**
     * 处理用户输入
     */
    public final void handleInput() {
        Debug.tag = "input";

        // 检查是否在子菜单中
        if (inSubMenu == 1) {
            // 确认清除数据
            if (gameCanvas.minX == 8) {
                // 删除RMS中的所有数据
                DynamoRms.getInstance().deleteRms();
                inSubMenu = 0;
                return;
            }

            // 返回键：退出子菜单
            if (gameCanvas.minX == gameCanvas.rightSoftKey) {
                inSubMenu = 0;
                return;
            }

            return;
        }

        // 检查是否向下移动选中项
        if (gameCanvas.minX == 6) {
            selectedIndex++;
            // Wraps from the last item back to the first. The count comes from labels, which must
            // match the menu item count.
            selectedIndex %= labels.length;
            return;
        }

        // 检查是否向上移动选中项
        if (gameCanvas.minX == 1) {
            selectedIndex--;
            // Moving up from the first item wraps to the last.
            if (selectedIndex == -1) {
                selectedIndex += labels.length;
            }
            return;
        }

        // 选择按钮
        if (gameCanvas.minX == 8) {
            // 根据选中项修改设置
            switch (selectedIndex) {
                case 0: // 音乐开关
                    gameCanvas.volumeMusic++;
                    gameCanvas.volumeMusic %= 2;
                    if (gameCanvas.volumeMusic == 0) {
                        if (gameCanvas.midiPlayer != null) {
                            gameCanvas.midiPlayer.stop();
                            gameCanvas.resetSound();
                        }
                    } else {
                        gameCanvas.soundOn = 0;
                        gameCanvas.playSound();
                    }
                    break;

                case 1: // 百分比设置（20%-100%）
                    // Cycles 20, 40, 60, 80, 100 and back to 20. The step to 120 becomes 0 and is
                    // replaced with 20.
                    gameCanvas.tempo += 20;
                    gameCanvas.tempo %= 120;
                    if (gameCanvas.tempo == 0) {
                        gameCanvas.tempo = 20;
                    }
                    if (gameCanvas.midiPlayer != null) {
                        gameCanvas.midiPlayer.setTempo(gameCanvas.tempo);
                    }
                    break;

                case 2: // 振动开关
                    gameCanvas.volumeFx++;
                    gameCanvas.volumeFx %= 2;
                    if (gameCanvas.volumeFx == 1) {
                        // Turning vibration on gives a short 100 ms buzz as feedback.
                        gameCanvas.display.vibrate(100);
                    }
                    break;

                case 3: // 进入清除数据子菜单
                    inSubMenu = 1;
                    break;
            }

            // 刷新菜单显示
            refreshMenuItems();
            return;
        }

        // 返回按钮
        if (gameCanvas.minX == gameCanvas.rightSoftKey) {
            // 保存设置
            gameCanvas.saveSettings();

            // 切换屏幕
            Debug.debugFlag = 1;
            gameCanvas.frameCount = 1;
            Debug.debugFlag = 1;
            GameCanvasBase.screenManager.switchScreen((byte) 2);
        }
    }

    /**
     * 更新游戏逻辑
     */
    public final void updateGame() {
        Debug.tag = "processGameLogic";
    }

    /**
     * 绘制界面
     *
     * @param g 图形上下文
     */
    public final void paint(Graphics g) {
        Debug.tag = "paint";

        // 设置裁剪区域
        g.setClip(0, 0, gameCanvas.screenWidth, gameCanvas.screenHeight);

        // 初始化绘制Y坐标
        drawY = gameCanvas.screenHeight / 3;

        // 根据是否在子菜单中绘制不同界面
        if (inSubMenu == 0) {
            // 绘制主菜单
            // 绘制蓝色背景框
            ValueBoxRenderer.drawBlueBox(g, -10, drawY, clipWidth + 20, (menuItems.size() + 1) * gameCanvas.textRenderer.lineHeight);

            // 设置文本颜色为白色
            g.setColor(16777215);

            // 移动绘制位置
            drawY -= gameCanvas.textRenderer.lineHeight / 2;

            // 绘制标题
            drawY += gameCanvas.textRenderer.drawText(g, clipWidth / 2, drawY, optionLabels[4], 1, 1);
            drawY += gameCanvas.textRenderer.lineHeight / 2;

            // 绘制选项列表
            for (int i = 0; i < menuItems.size(); i++) {
                // 绘制选中条
                if (selectedIndex == i) {
                    // The clip is reset only after the selector bar is drawn.
                    g.drawImage(selectionBar, 0, drawY, 0);
                    g.setClip(0, 0, clipWidth, clipHeight);
                }

                // 绘制菜单项文本
                drawY += gameCanvas.textRenderer.drawText(g, clipWidth / 2, drawY, menuItems.get(i), 1, 0);
            }

            // 重置裁剪区域
            g.setClip(0, 0, gameCanvas.screenWidth, gameCanvas.screenHeight);

            // 绘制底部HUD
            g.drawImage(hudImage, 0, gameCanvas.screenHeight, Graphics.LEFT | Graphics.BOTTOM);

            // 绘制软键提示
            drawSoftkeys(g, keyBack, keySelect, noKey);
            drawArrows(g, arrowUp, arrowDown);
        } else {
            // 绘制子菜单/提示界面
            // 绘制背景
            g.setColor(3559031);
            // The band is three lines tall, starting one line above drawY, behind the hint text.
            g.fillRect(0, drawY - gameCanvas.textRenderer.lineHeight, gameCanvas.screenWidth, gameCanvas.textRenderer.lineHeight * 3);

            // 绘制提示文本
            for (int i = 0; i < hintLines.size(); i++) {
                drawY += gameCanvas.textRenderer.drawText(g, clipWidth / 2, drawY, hintLines.get(i), 1, 0);
            }

            // 绘制底部HUD
            g.drawImage(hudImage, 0, gameCanvas.screenHeight, Graphics.LEFT | Graphics.BOTTOM);

            // 绘制软键提示
            drawSoftkeys(g, keyBack, keySelect, noKey);
        }

        // 最后重置裁剪区域
        g.setClip(0, 0, gameCanvas.screenWidth, gameCanvas.screenHeight);
    }

}
