/*
 * Draws and drives a two-panel storage screen. The upper grid shows equippedRows (scrollLimit
 * cells, paged by scrollOffset) and the lower grid shows skillRows (secondScrollLimit cells, paged
 * by secondScrollOffset). menuMode is the state machine: 0 picks a panel through pendingIndex, 1
 * and 2 move a cursor in the upper or lower grid and show wrapped description text, 3 shows an
 * action list that buildMenuItems writes into slotFlags, and 4 shows the full text in a scrolling
 * box. handleKey turns touches into key codes, changes the mode, offsets and rows, then sets
 * selectedCategory and a repaint bit; paint reads that state, records the cursor position while drawing
 * the grids and advances the description auto-scroll each frame. getItemName and getItemDesc
 * choose their row array from menuMode, so they yield text only while the mode is 1 or 2; modes 3
 * and 4 reuse the title and lines cached during those modes.
 */
package app.inventory;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class WarehouseScreen extends InventoryScreen {

    /**
     * First visible line of the mode-4 detail box. Entering mode 4 resets it to 0, and the
     * navigation keys cycle it only when the text is longer than the box.
     */
    private int detailScroll;
    /**
     * Pixel offset subtracted from every description line's y in paint. The auto-scroll raises it,
     * and it returns to 0 whenever the selection or mode changes, so new text always starts at its
     * top.
     */
    private short textScrollY = 0;
    /**
     * Frame counter for the auto-scroll. While it is at most lineHeight the text
     * pauses; for the next lineHeight frames textScrollY grows one pixel per frame; then it
     * restarts at 0. With lineHeight 12, frames 1 to 12 pause, frames 13 to 24 move the text 12
     * pixels (one line), and frame 25 resets it.
     */
    private short scrollTimer = 0;
    /**
     * Number of whole text lines that fit in the description area. paint recomputes it before the
     * auto-scroll compares it with tLines.length.
     */
    private int linesPerPage = 0;
    /**
     * Wrapped description lines. They start as one empty line so the length tests in paint hold
     * before anything is selected, and modes 3 and 4 keep drawing the last set built in mode 1 or
     * 2.
     */
    private String[] tLines = { "" };
    /**
     * Lines of the mode-4 box. paint rewraps them from tText at width 142 every frame, and
     * handleKey reads their count to bound detailScroll.
     */
    private String[] dialog = { "" };
    /**
     * Name, separator, description and extra lines joined together. paint rebuilds this in modes 1
     * and 2, and the detail box in mode 4 wraps it.
     */
    private String tText;
    /**
     * Title text and its colour code, kept between frames so modes 3 and 4 can redraw the title
     * without looking the row up again.
     */
    private String tFirstLine;
    private int tFirstLineColor;
    /**
     * Screen position of the blinking cursor; -1 in either coordinate means none is drawn. paint
     * sets it while drawing the cell that matches the active offset and clears it in mode 0.
     */
    private int cursorX = -1;
    private int cursorY = -1;
    /**
     * Touch zone ids for the mode-0 tap logic. A first tap on a panel zone selects that panel; a
     * second tap on the same zone becomes a confirm. lastPressedKey starts at 100, so the first
     * tap can never match it.
     */
    private int pressedKey;
    private int lastPressedKey = 100;

    /**
     * Sets the grid geometry that paint and handleKey share. gridDims[2] is the pixel pitch
     * between cells, gridDims[0] is the number of cells in one grid row, and gridDims[1] is the
     * visible row count of the upper grid; the lower grid shows one row more. The mode starts at
     * panel selection, and the rows and both cell counts are loaded once here.
     */
    public WarehouseScreen(GameCore gameCore) {
        super(gameCore);
        this.painter = gameCore.painter;
        // Grid dims
        this.gridDims[2] = 20;
        this.gridDims[1] = 2;
        this.gridDims[0] = 7;

        // Menu mode
        this.menuMode = 0;

        // Build rows
        this.buildRows(2, 10);
        // scrollLimit counts the upper grid's cells and secondScrollLimit the lower grid's. Both
        // bound the offsets in handleKey and stop the cell loops in paint.
        this.scrollLimit = this.paddedCount(0, 1);
        this.secondScrollLimit = this.paddedCount(0, 2);

        // Writes both cell counts to standard output.
        System.out.println("nGoodsTotal= " + this.scrollLimit);
        System.out.println("nWareHouseTotal= " + this.secondScrollLimit);
    }

    /**
     * Draws the whole screen each frame in a fixed order: both grids, the panel highlight, the
     * title and description text for the active mode, the cursor, the action list or detail box,
     * and the soft-key arrows. Later layers are drawn over earlier ones. Besides drawing, it
     * updates cursorX, cursorY, tLines, tText, linesPerPage, dialog and the auto-scroll state, and
     * it clears game.repaintFlags at the end.
     */
    final void paint(Graphics g) {
        int cellPitch = this.gridDims[2];
        int cellsPerRow = this.gridDims[0];

        this.drawItemSlot(g, InventoryScreen.selectedCategory, 2);

        // Goods grid
        short[] panelTop = this.painter.layoutCell(null, this.painter.menuLayout, DataReader.screenWidth / 2, DataReader.screenHeight / 2, InventoryScreen.selectedCategory, 2);
        // Layout rect 2 is the upper panel's top-left corner and rect 3 its bottom-right. The
        // panel width, screenWidth minus twice panelX, keeps the right margin equal to the left
        // one.
        short panelX = panelTop[0];
        short panelY = panelTop[1];
        short[] panelBottom = this.painter.layoutCell(null, this.painter.menuLayout, DataReader.screenWidth / 2, DataReader.screenHeight / 2, InventoryScreen.selectedCategory, 3);
        this.painter.drawBox(g, panelX, panelY, DataReader.screenWidth - (panelX << 1), panelBottom[1] - panelY, 16771517, 16, 16, 1, 5, 3);

        // Ceiling division of the cell count by the row width. With 20 cells and 7 per row: 20/7 =
        // 2, plus (6+6)/7 = 1, so 3 rows. With 21 cells: 3 plus (0+6)/7 = 0, still 3.
        int totalRows = this.scrollLimit / cellsPerRow + (this.scrollLimit % cellsPerRow + (cellsPerRow - 1)) / cellsPerRow;
        // Centres the grid in the panel: the span of the cell origins (pitch times the cells less
        // one) plus a 16-pixel cell is taken from the panel size and halved. For an inner width of
        // 180: 180 - 20*6 - 16 = 44, so cells start 22 pixels in.
        int gridStartX = (panelBottom[0] - panelX - cellPitch * (cellsPerRow - 1) - 16) / 2;
        int gridStartY = (panelBottom[1] - panelY - cellPitch * (this.gridDims[1] - 1) - 16) / 2;
        // Shows at most gridDims[1] rows; shorter grids show only the rows they have.
        int visibleRows = totalRows > this.gridDims[1] ? this.gridDims[1] : totalRows;
        // The grid scrolls by whole pages, not by single rows. With 2 visible rows of 7 cells a
        // page holds 14 cells, so offset 17 gives page 1 and drawing starts at cell 14.
        int scrollPage = this.scrollOffset / (visibleRows * cellsPerRow);
        int pageStart = scrollPage * (visibleRows * cellsPerRow);
        int cellY = panelY + gridStartY;

        int cell = 0;

        // The break inside the cell loop only leaves the row, so the same test after it stops the
        // outer loop once the last cell has been drawn.
        for (int row = 0; row < visibleRows; ++row) {
            for (int col = 0; col < cellsPerRow; ++col) {
                cell = row * cellsPerRow + col + pageStart;
                int cellX = panelX + col * cellPitch + gridStartX;
                if (cell >= this.scrollLimit) {
                    break;
                }

                // Every cell up to the cell count gets a background frame, even when no row data
                // exists for it, so empty slots still show.
                this.painter.drawIcon(g, this.painter.uiSprite, cellX + 8, cellY + 8, 4, 4, null);
                // Only cells that have a data row get the icon (from column 10) and the count
                // (from column 2).
                if (this.equippedRows != null && cell < this.equippedRows.length) {
                    this.painter.drawIcon(g, this.painter.iconSprite, cellX + 1, cellY + 1, 9, this.equippedRows[cell][10], null);
                    // Counts above 9 are drawn 5 pixels further left so that two digits stay
                    // inside the cell.
                    if (this.equippedRows[cell][2] > 9) {
                        this.game.painter.drawString(g, cellX + 6, cellY + 7, "" + this.equippedRows[cell][2], false, null, 6, 5);
                    } else {
                        this.game.painter.drawString(g, cellX + 11, cellY + 7, "" + this.equippedRows[cell][2], false, null, 6, 5);
                    }
                }

                // Stores the cell centre as the cursor position instead of drawing it here. The
                // cursor is drawn near the end of paint so it stays above the text and panels.
                if (cell == this.scrollOffset && this.menuMode == 1) {
                    this.cursorX = cellX + 8;
                    this.cursorY = cellY + 8;
                }
            }

            if (cell >= this.scrollLimit) {
                break;
            }

            cellY += cellPitch;
        }

        // Up arrow: the offset lies past the first page.
        if (this.scrollOffset >= visibleRows * cellsPerRow) {
            this.painter.drawIcon(g, this.painter.uiSprite, panelBottom[0] - 11, panelY + 13, 4, 2, null);
        }

        // Down arrow: the offset lies before the start of the last page. With 20 cells and 14 per
        // page, (19/14)*14 = 14, so offsets 0 to 13 show the arrow and 14 to 19 do not.
        if (this.scrollOffset < (this.scrollLimit - 1) / (visibleRows * cellsPerRow) * (visibleRows * cellsPerRow)) {
            this.painter.drawIcon(g, this.painter.uiSprite, panelBottom[0] - 11, panelY + 34, 4, 3, null);
        }

        // Warehouse grid
        panelTop = this.painter.layoutCell(null, this.painter.menuLayout, DataReader.screenWidth / 2, DataReader.screenHeight / 2, InventoryScreen.selectedCategory, 4);
        // The lower grid repeats the upper grid's layout with layout rects 4 and 5, its own count
        // and offset, and one more visible row.
        panelX = panelTop[0];
        panelY = panelTop[1];
        panelBottom = this.painter.layoutCell(null, this.painter.menuLayout, DataReader.screenWidth / 2, DataReader.screenHeight / 2, InventoryScreen.selectedCategory, 5);
        this.painter.drawBox(g, panelX, panelY, DataReader.screenWidth - (panelX << 1), panelBottom[1] - panelY, 16771517, 16, 16, 1, 5, 3);
        totalRows = this.secondScrollLimit / cellsPerRow + (this.secondScrollLimit % cellsPerRow + (cellsPerRow - 1)) / cellsPerRow;
        gridStartX = (panelBottom[0] - panelX - cellPitch * (cellsPerRow - 1) - 16) / 2;
        // Uses gridDims[1]+1 rows, the lower grid's height, so the vertical centring matches its
        // extra row.
        gridStartY = (panelBottom[1] - panelY - cellPitch * (this.gridDims[1] + 1 - 1) - 16) / 2;
        visibleRows = totalRows > this.gridDims[1] + 1 ? this.gridDims[1] + 1 : totalRows;
        scrollPage = this.secondScrollOffset / (visibleRows * cellsPerRow);
        int lowerPageStart = scrollPage * (visibleRows * cellsPerRow);
        cellY = panelY + gridStartY;

        int lowerCell = 0;

        for (int row = 0; row < visibleRows; ++row) {
            for (int col = 0; col < cellsPerRow; ++col) {
                lowerCell = row * cellsPerRow + col + lowerPageStart;
                int cellX = panelX + col * cellPitch + gridStartX;
                if (lowerCell >= this.secondScrollLimit) {
                    break;
                }

                this.painter.drawIcon(g, this.painter.uiSprite, cellX + 8, cellY + 8, 4, 4, null);
                if (this.skillRows != null && lowerCell < this.skillRows.length) {
                    this.painter.drawIcon(g, this.painter.iconSprite, cellX + 1, cellY + 1, 9, this.skillRows[lowerCell][10], null);
                    if (this.skillRows[lowerCell][2] > 9) {
                        this.game.painter.drawString(g, cellX + 6, cellY + 7, "" + this.skillRows[lowerCell][2], false, null, 6, 5);
                    } else {
                        this.game.painter.drawString(g, cellX + 11, cellY + 7, "" + this.skillRows[lowerCell][2], false, null, 6, 5);
                    }
                }

                if (lowerCell == this.secondScrollOffset && this.menuMode == 2) {
                    this.cursorX = cellX + 8;
                    this.cursorY = cellY + 8;
                }
            }

            if (lowerCell >= this.secondScrollLimit) {
                break;
            }

            cellY += cellPitch;
        }

        if (this.secondScrollOffset >= visibleRows * cellsPerRow) {
            this.painter.drawIcon(g, this.painter.uiSprite, panelBottom[0] - 11, panelY + 13, 4, 2, null);
        }

        // The lower panel is taller, so its down arrow sits lower than the upper one's (58 pixels
        // below the top instead of 34).
        if (this.secondScrollOffset < (this.secondScrollLimit - 1) / (visibleRows * cellsPerRow) * (visibleRows * cellsPerRow)) {
            this.painter.drawIcon(g, this.painter.uiSprite, panelBottom[0] - 11, panelY + 58, 4, 3, null);
        }

        // Outlines the panel chosen by pendingIndex: rect 2 + 2*pendingIndex gives rect 2 (upper)
        // or 4 (lower), and the next rect gives its bottom-right corner. In mode 0 the outline
        // grows by 0 to 2 pixels, changing every 4 ticks; once a grid is active it stays at its
        // base size.
        if (this.menuMode >= 0) {
            short[] borderTop = this.painter.layoutCell(null, this.painter.menuLayout, DataReader.screenWidth / 2, DataReader.screenHeight / 2, InventoryScreen.selectedCategory, 2 + (this.pendingIndex << 1));
            short panelX1 = borderTop[0];
            short panelY1 = borderTop[1];
            short[] borderBottom = this.painter.layoutCell(null, this.painter.menuLayout, DataReader.screenWidth / 2, DataReader.screenHeight / 2, InventoryScreen.selectedCategory, 3 + (this.pendingIndex << 1));
            g.setColor(16776960);
            int borderSize = this.game.ticks[0] / 4 % 3;
            if (this.menuMode > 0) {
                borderSize = 0;
            }

            g.drawRect(panelX1 + 1 - borderSize, panelY1 + 1 - borderSize, borderBottom[0] - panelX1 - 2 + (borderSize << 1), borderBottom[1] - panelY1 - 3 + (borderSize << 1));
        }

        // Rect 8's y is the title line, rect 9's y is the top of the description area, and rects 6
        // and 7 give the text area's corners.
        short textAreaY1 = this.painter.layoutCell(null, this.painter.menuLayout, DataReader.screenWidth / 2, DataReader.screenHeight / 2, InventoryScreen.selectedCategory, 8)[1];
        short textAreaY2 = this.painter.layoutCell(null, this.painter.menuLayout, DataReader.screenWidth / 2, DataReader.screenHeight / 2, InventoryScreen.selectedCategory, 9)[1];
        short[] textTopLeft = this.painter.layoutCell(null, this.painter.menuLayout, DataReader.screenWidth / 2, DataReader.screenHeight / 2, InventoryScreen.selectedCategory, 6);
        short textLeft = textTopLeft[0];
        short textTop = textTopLeft[1];
        short[] textBottomRight = this.painter.layoutCell(null, this.painter.menuLayout, DataReader.screenWidth / 2, DataReader.screenHeight / 2, InventoryScreen.selectedCategory, 7);
        int centerY;
        int vertPadding;
        // Mode 1 builds the title from the selected upper-grid row. The index check keeps empty
        // cells from reading past the row array.
        if (this.menuMode == 1) {
            if (this.equippedRows != null && this.scrollOffset < this.equippedRows.length) {
                this.tFirstLine = this.getItemName(this.scrollOffset, 0);
                this.tFirstLineColor = 0;
                // Column 1 is the row's type code. Types 0 and 1 read a colour code from column 13
                // of the equip or item table, type 3 reads column 4 of the material table, and any
                // other type keeps code 0.
                if (this.equippedRows[this.scrollOffset][1] < 2) {
                    this.tFirstLineColor = DataReader.readValue(this.equippedRows[this.scrollOffset][1] == 0 ? this.painter.equipData : this.painter.gemData, this.equippedRows[this.scrollOffset][0], 13, 0, null, false);
                }

                if (this.equippedRows[this.scrollOffset][1] == 3) {
                    this.tFirstLineColor = DataReader.readValue(this.painter.keyItemData, this.equippedRows[this.scrollOffset][0], 4, 0, null, false);
                }

                // Maps colour codes 0 to 6 to fixed RGB values; codes 0 and 1 share one. An
                // unknown code leaves the current colour in place.
                switch (this.tFirstLineColor) {
                    case 0:
                    case 1:
                        g.setColor(16777215);
                        break;
                    case 2:
                        g.setColor(65280);
                        break;
                    case 3:
                        g.setColor(3794927);
                        break;
                    case 4:
                        g.setColor(12648664);
                        break;
                    case 5:
                        g.setColor(15613440);
                        break;
                    case 6:
                        g.setColor(16711680);
                        break;
                    default:
                        break;
                }

                // The title is centred on the screen's midline.
                g.drawString(this.tFirstLine, DataReader.screenWidth / 2, textAreaY1 + 2, Graphics.HCENTER | Graphics.TOP);
            }

            // Builds the extra lines that follow the description. The colour is set to 0 here, but
            // drawOutlinedString takes its own colours later.
            if (this.equippedRows != null && this.scrollOffset < this.equippedRows.length) {
                g.setColor(0);
                String extraInfo = "";
                // Rows with column 3 equal to 1 get an enchant line. Column 4 holds an id counted
                // from 1, shifted by enchantIdOffset - 1 into the item table, and the text after
                // the first '/' of that entry is shown. A 0 shows a fixed placeholder.
                if (this.equippedRows[this.scrollOffset][3] == 1) {
                    String[] strBuffer = new String[]{""};
                    if (this.equippedRows[this.scrollOffset][4] > 0) {
                        DataReader.readValue(this.painter.gemData, this.equippedRows[this.scrollOffset][4] + this.game.player.enchantIdOffset - 1, 0, 0, strBuffer, false);
                        strBuffer[0] = DataReader.split(strBuffer[0], '/')[1];
                    } else {
                        strBuffer[0] = "\u65e0";
                    }

                    extraInfo = extraInfo + "\n\u9644\u9b54\uff1a" + strBuffer[0];
                }

                // Rows with column 3 below 9 list their sockets. getSlotCount reads the socket
                // count from the base id in column 0, and socket n reads column n + 5, shifted
                // into the item table by gemIdOffset - 1.
                if (this.equippedRows[this.scrollOffset][3] < 9) {
                    int holeCount = this.getSlotCount(this.equippedRows[this.scrollOffset][0]);
                    if (holeCount > 0) {
                        for (int hole = 0; hole < holeCount; ++hole) {
                            String[] strBuffer = new String[]{""};
                            if (this.equippedRows[this.scrollOffset][hole + 5] > 0) {
                                DataReader.readValue(this.painter.gemData, this.equippedRows[this.scrollOffset][hole + 5] + this.game.player.gemIdOffset - 1, 0, 0, strBuffer, false);
                                strBuffer[0] = DataReader.split(strBuffer[0], '/')[1];
                            } else {
                                strBuffer[0] = "\u65e0";
                            }

                            extraInfo = extraInfo + "\n\u5b54" + (hole + 1) + "\uff1a" + strBuffer[0];
                        }
                    }
                }

                // A refine level in column 8 adds a bonus line. The bonus is column 13 of the
                // equip table times levelScale(level) when column 3 is 1, or times the plain
                // level otherwise, and it is tripled for column 3 equal to 1. For example, with
                // column 3 = 2, a table value of 4 and level 3, the line shows +12.
                if (this.equippedRows[this.scrollOffset][8] > 0) {
                    String refineText = extraInfo + "\n\u7cbe\u70bc:+";
                    int refineBonus = DataReader.readValue(this.painter.equipData, this.equippedRows[this.scrollOffset][0], 13, 0, null, false) * (this.equippedRows[this.scrollOffset][3] == 1 ? GameCore.levelScale(this.equippedRows[this.scrollOffset][8]) : this.equippedRows[this.scrollOffset][8]);
                    refineText = refineText + (this.equippedRows[this.scrollOffset][3] == 1 ? refineBonus * 3 : refineBonus);
                    extraInfo = refineText + (this.equippedRows[this.scrollOffset][3] == 1 ? "\u653b\u51fb" : "\u9632\u5fa1");
                }

                // Wraps to the text area width less 40 pixels. tLines keeps this result for modes
                // 3 and 4 and for the auto-scroll test at the end of paint.
                this.tLines = DataReader.wrapText(this.getItemDesc(this.scrollOffset) + extraInfo, textBottomRight[0] - textLeft - 40, false, 0, true);
                // The name is placed before the text here so that the mode-4 detail box shows it
                // as its first line.
                this.tText = this.getItemName(this.scrollOffset, 0) + "\uff1a\n" + this.getItemDesc(this.scrollOffset) + extraInfo;
                // Clips to the description area so lines moved up by textScrollY, or lying below
                // the area, are cut off at its edges.
                g.setClip(DataReader.screenWidth / 2 - (textBottomRight[0] - textLeft) / 2 + 5, textAreaY2 + 2, textBottomRight[0] - textLeft - 10, textBottomRight[1] - textAreaY2 - 5);
                // Whole lines that fit, with the leftover pixels split above and below. A 70-pixel
                // area with lineHeight 16 fits 4 lines, leaves 6 pixels, and starts the text 3
                // pixels down.
                this.linesPerPage = (textBottomRight[1] - textAreaY2) / this.painter.lineHeight;
                vertPadding = textBottomRight[1] - textTop;
                centerY = (textBottomRight[1] - textAreaY2 - this.painter.lineHeight * this.linesPerPage) / 2;

                // The bound is the area's height in pixels, but the loop stops at tLines.length
                // first, so every wrapped line is drawn and the clip hides whatever falls outside.
                for (int line = 0; line < vertPadding; ++line) {
                    if (line >= this.tLines.length) {
                        break;
                    }

                    DataReader.drawOutlinedString(this.tLines[line], DataReader.screenWidth / 2 - (textBottomRight[0] - textLeft) / 2 + 20, textAreaY2 + centerY - this.textScrollY, g, 16777215, 0, Graphics.TOP | Graphics.LEFT);
                    centerY += this.painter.lineHeight;
                }
                g.setClip(0, 0, DataReader.screenWidth, DataReader.screenHeight);
            }
        }

        // Mode 2 repeats the mode-1 title and text steps for the selected lower-grid row, using
        // skillRows and secondScrollOffset.
        if (this.menuMode == 2) {
            if (this.skillRows != null && this.secondScrollOffset < this.skillRows.length) {
                this.tFirstLine = this.getItemName(this.secondScrollOffset, 0);
                this.tFirstLineColor = 0;
                if (this.skillRows[this.secondScrollOffset][1] < 2) {
                    this.tFirstLineColor = DataReader.readValue(this.skillRows[this.secondScrollOffset][1] == 0 ? this.painter.equipData : this.painter.gemData, this.skillRows[this.secondScrollOffset][0], 13, 0, null, false);
                }

                if (this.skillRows[this.secondScrollOffset][1] == 3) {
                    this.tFirstLineColor = DataReader.readValue(this.painter.keyItemData, this.skillRows[this.secondScrollOffset][0], 4, 0, null, false);
                }

                switch (this.tFirstLineColor) {
                    case 0:
                    case 1:
                        g.setColor(16777215);
                        break;
                    case 2:
                        g.setColor(65280);
                        break;
                    case 3:
                        g.setColor(3794927);
                        break;
                    case 4:
                        g.setColor(12648664);
                        break;
                    case 5:
                        g.setColor(15613440);
                        break;
                    case 6:
                        g.setColor(16711680);
                        break;
                    default:
                        break;
                }

                g.drawString(this.tFirstLine, DataReader.screenWidth / 2, textAreaY1 + 2, Graphics.HCENTER | Graphics.TOP);
            }

            if (this.skillRows != null && this.secondScrollOffset < this.skillRows.length) {
                g.setColor(0);
                String extraInfo = "";
                if (this.skillRows[this.secondScrollOffset][3] == 1) {
                    String[] strBuffer = new String[]{""};
                    if (this.skillRows[this.secondScrollOffset][4] > 0) {
                        DataReader.readValue(this.painter.gemData, this.skillRows[this.secondScrollOffset][4] + this.game.player.enchantIdOffset - 1, 0, 0, strBuffer, false);
                        strBuffer[0] = DataReader.split(strBuffer[0], '/')[1];
                    } else {
                        strBuffer[0] = "\u65e0";
                    }

                    extraInfo = extraInfo + "\n\u9644\u9b54\uff1a" + strBuffer[0];
                }

                if (this.skillRows[this.secondScrollOffset][3] < 9) {
                    int slotCount = this.getSlotCount(this.skillRows[this.secondScrollOffset][0]);
                    if (slotCount > 0) {
                        for (int hole = 0; hole < slotCount; ++hole) {
                            String[] str3 = new String[]{""};
                            if (this.skillRows[this.secondScrollOffset][hole + 5] > 0) {
                                DataReader.readValue(this.painter.gemData, this.skillRows[this.secondScrollOffset][hole + 5] + this.game.player.gemIdOffset - 1, 0, 0, str3, false);
                                str3[0] = DataReader.split(str3[0], '/')[1];
                            } else {
                                str3[0] = "\u65e0";
                            }

                            extraInfo = extraInfo + "\n\u5b54" + (hole + 1) + "\uff1a" + str3[0];
                        }
                    }
                }

                if (this.skillRows[this.secondScrollOffset][8] > 0) {
                    String refineText = extraInfo + "\n\u7cbe\u70bc:+";
                    int refineBonus = DataReader.readValue(this.painter.equipData, this.skillRows[this.secondScrollOffset][0], 13, 0, null, false) * (this.skillRows[this.secondScrollOffset][3] == 1 ? GameCore.levelScale(this.skillRows[this.secondScrollOffset][8]) : this.skillRows[this.secondScrollOffset][8]);
                    refineText = refineText + (this.skillRows[this.secondScrollOffset][3] == 1 ? refineBonus * 3 : refineBonus);
                    extraInfo = refineText + (this.skillRows[this.secondScrollOffset][3] == 1 ? "\u653b\u51fb" : "\u9632\u5fa1");
                }

                this.tLines = DataReader.wrapText(this.getItemDesc(this.secondScrollOffset) + extraInfo, textBottomRight[0] - textLeft - 40, false, 0, true);
                this.tText = this.getItemName(this.secondScrollOffset, 0) + "\uff1a\n" + this.getItemDesc(this.secondScrollOffset) + extraInfo;
                g.setClip(DataReader.screenWidth / 2 - (textBottomRight[0] - textLeft) / 2 + 5, textAreaY2 + 2, textBottomRight[0] - textLeft - 10, textBottomRight[1] - textAreaY2 - 5);
                this.linesPerPage = (textBottomRight[1] - textAreaY2) / this.painter.lineHeight;
                vertPadding = textBottomRight[1] - textTop;
                centerY = (textBottomRight[1] - textAreaY2 - this.painter.lineHeight * this.linesPerPage) / 2;

                for (int line = 0; line < vertPadding; ++line) {
                    if (line >= this.tLines.length) {
                        break;
                    }

                    DataReader.drawOutlinedString(this.tLines[line], DataReader.screenWidth / 2 - (textBottomRight[0] - textLeft) / 2 + 20, textAreaY2 + centerY - this.textScrollY, g, 16777215, 0, Graphics.TOP | Graphics.LEFT);
                    centerY += this.painter.lineHeight;
                }
                g.setClip(0, 0, DataReader.screenWidth, DataReader.screenHeight);
            }
        }

        // Modes 3 and 4 do no lookups: they redraw the cached title and tLines from the last frame
        // in mode 1 or 2, behind the menu or box drawn later.
        if (this.menuMode >= 3) {
            switch (this.tFirstLineColor) {
                case 0:
                case 1:
                    g.setColor(16777215);
                    break;
                case 2:
                    g.setColor(65280);
                    break;
                case 3:
                    g.setColor(3794927);
                    break;
                case 4:
                    g.setColor(12648664);
                    break;
                case 5:
                    g.setColor(15613440);
                    break;
                case 6:
                    g.setColor(16711680);
                    break;
                default:
                    break;
            }

            g.drawString(this.tFirstLine, DataReader.screenWidth / 2, textAreaY1 + 2, Graphics.HCENTER | Graphics.TOP);
            g.setClip(DataReader.screenWidth / 2 - (textBottomRight[0] - textLeft) / 2 + 5, textAreaY2 + 2, textBottomRight[0] - textLeft - 10, textBottomRight[1] - textAreaY2 - 5);
            this.linesPerPage = (textBottomRight[1] - textAreaY2) / this.painter.lineHeight;
            vertPadding = textBottomRight[1] - textTop;
            centerY = (textBottomRight[1] - textAreaY2 - this.painter.lineHeight * this.linesPerPage) / 2;

            for (int line = 0; line < vertPadding; ++line) {
                if (line >= this.tLines.length) {
                    break;
                }

                DataReader.drawOutlinedString(this.tLines[line], DataReader.screenWidth / 2 - (textBottomRight[0] - textLeft) / 2 + 20, textAreaY2 + centerY - this.textScrollY, g, 16777215, 0, Graphics.TOP | Graphics.LEFT);
                centerY += this.painter.lineHeight;
            }
            g.setClip(0, 0, DataReader.screenWidth, DataReader.screenHeight);
        }

        // No grid is active in mode 0, so the stored cursor is cleared and no cursor is drawn.
        if (this.menuMode == 0) {
            this.cursorX = -1;
            this.cursorY = -1;
        }

        if (this.cursorX != -1 && this.cursorY != -1) {
            // Alternates between frames 11 and 12 every 4 ticks to make the cursor blink.
            int blinkFrame = this.game.ticks[0] / 4 % 2;
            this.painter.drawIcon(g, this.painter.uiSprite, this.cursorX, this.cursorY, blinkFrame + 11, -1, null);
        }

        if (this.menuMode == 3) {
            // Each action entry is 24 pixels high, and one extra entry's height serves as padding;
            // two actions give a 72-pixel panel centred on the screen.
            short szMenuHeight = (short) (24 * (this.slotFlags.length + 1));
            this.painter.drawBox(g, DataReader.screenWidth / 2 - 36 - 5, DataReader.screenHeight / 2 - szMenuHeight / 2, 82, szMenuHeight, 15196085, 16, 16, 1, 5, 3);
            this.drawScrollArrows(g, DataReader.screenWidth / 2 - 36, DataReader.screenHeight / 2 + szMenuHeight / 2, 3);

            for (int action = 0; action < this.slotFlags.length; ++action) {
                // The icon frame is the action code itself (8, 9 or 10 from slotFlags), so the
                // icons follow the order buildMenuItems produced.
                this.painter.drawIcon(g, this.painter.iconSprite, DataReader.screenWidth / 2, DataReader.screenHeight / 2 - szMenuHeight / 2 + 5 + 3 + action * 24, 22, this.slotFlags[action], null);
                if (action == this.lastSelected) {
                    // Moves the pointer by 1 to 3 pixels, changing every 2 ticks, so it bobs
                    // beside the selected action.
                    vertPadding = this.game.ticks[0] / 2 % 3 + 1;
                    this.painter.drawIcon(g, this.painter.iconSprite, DataReader.screenWidth / 2 + 6 + vertPadding, DataReader.screenHeight / 2 - szMenuHeight / 2 + 5 + action * 24 + vertPadding + 10, 5, 2, null);
                }
            }
        }

        if (this.menuMode == 4) {
            // A 162 by 144 box centred on the screen; 134 pixels of it hold text, so 134 /
            // lineHeight lines are visible at once.
            this.painter.drawBox(g, DataReader.screenWidth / 2 - 76 - 5, DataReader.screenHeight / 2 - 72, 162, 144, 15196085, 16, 16, 1, 5, 3);
            this.dialog = DataReader.wrapText(this.tText, 142, false, 0, true);
            Notifier.of(this.game).drawTextBox(g, DataReader.screenWidth / 2 - 76 + 5, DataReader.screenHeight / 2 - 72 + 5, 162, 139, this.dialog, this.detailScroll, null, 16777215, 0, false);
            int lns = 134 / this.painter.lineHeight;
            // The up arrow shows once the box has scrolled down; the down arrow shows while lines
            // remain below the last visible one.
            if (this.detailScroll > 0) {
                this.painter.drawIcon(g, this.painter.uiSprite, DataReader.screenWidth / 2 - 10, DataReader.screenHeight / 2 + 72 - 15, 4, 2, null);
            }

            if (this.detailScroll + lns < this.dialog.length) {
                this.painter.drawIcon(g, this.painter.uiSprite, DataReader.screenWidth / 2 + 2, DataReader.screenHeight / 2 + 72 - 15, 4, 3, null);
            }

            this.drawScrollArrows(g, DataReader.screenWidth / 2 - 76, DataReader.screenHeight / 2 + 72, 2);
        }

        // Auto-scroll the description text when it does not fit
        if (this.tLines.length > this.linesPerPage && this.menuMode <= 2) {
            // Runs only in modes 0 to 2 and only when the text overflows, following the
            // pause-then-scroll cycle kept in scrollTimer.
            ++this.scrollTimer;
            if (this.scrollTimer > this.painter.lineHeight) {
                if (this.scrollTimer <= this.painter.lineHeight << 1) {
                    ++this.textScrollY;
                } else {
                    this.scrollTimer = 0;
                }
            }

            // Jumps back to the top once the last line has come into view. With 6 lines, 4 per
            // page and lineHeight 12, that happens after (6-4)*12 = 24 pixels.
            if (this.textScrollY > (this.tLines.length - this.linesPerPage) * this.painter.lineHeight) {
                this.scrollTimer = 0;
                this.textScrollY = 0;
            }
        }

        // Layout rect 1 places the soft-key arrows. Clearing repaintFlags after the frame lets
        // handleKey request the next repaint by setting bit 1.
        short[] softKeyPos = this.painter.layoutCell(null, this.painter.menuLayout, DataReader.screenWidth / 2, DataReader.screenHeight / 2, InventoryScreen.selectedCategory, 1);
        this.drawScrollArrows(g, DataReader.screenWidth - softKeyPos[0], softKeyPos[1], 3);
        this.game.repaintFlags = 0;
    }

    /**
     * Handles one key or touch. A nonzero touchX carries a packed touch point, which is matched
     * against touch zones rebuilt for the current mode and turned into an ordinary key code. The
     * switch then acts on that code: back, confirm, navigation or expanding the lower grid. Except
     * for back in mode 0, every path ends by setting selectedCategory and asking for a repaint.
     */
    final void handleKey(int keyCode, int touchX) {
        this.painter.beginInput();
        if (touchX != 0) {
            System.out.println(this.menuMode);
            // touch position is packed as x << 16 | y
            int col = touchX >> 16;
            int row = touchX & 0xffff;
            this.painter.clearTouchZones();
            // Zones present in every mode: two soft-key zones returning -21 and -22, and one
            // returning 48, which the switch treats as the expand request.
            this.painter.placeButton(0, 33, 250, 20, 20, -21);
            this.painter.placeButton(1, 187, 250, 20, 20, -22);
            this.painter.placeButton(10, 149, 51, 51, 20, Canvas.KEY_NUM0);
            if (this.menuMode == 0) {
                // The two panel zones return 101 and 102, which lie outside the key codes the
                // switch handles, so a single tap only selects a panel.
                this.painter.placeButton(2, 38, 71, 163, 50, 101);
                this.painter.placeButton(3, 39, 127, 163, 76, 102);
                keyCode = this.painter.pickButton(col, row);
                // Keeps the previous panel hit. A second tap on the same zone is turned into 53,
                // the confirm code. For example, tap upper (101, no match with 100), then tap
                // upper again: lastPressedKey becomes 101 and the new hit matches, so mode 1
                // opens.
                if (this.pressedKey > 100) {
                    this.lastPressedKey = this.pressedKey;
                }

                this.pressedKey = this.painter.pickButton(col, row);
                if (this.pressedKey == this.lastPressedKey) {
                    keyCode = Canvas.KEY_NUM5;
                }

                if (this.pressedKey == 101) {
                    this.pendingIndex = 0;
                } else if (this.pressedKey == 102) {
                    this.pendingIndex = 1;
                }
            } else if (this.menuMode == 1) {
                // The first handleSlotTouch result becomes the key code. When the second call
                // returns 0 the auto-scroll restarts, so a new cell's text starts at its top.
                keyCode = this.handleSlotTouch(col, row, this.textScrollY, 3, 0);
                if (this.handleSlotTouch(col, row, this.textScrollY, 4, 0) == 0) {
                    this.textScrollY = 0;
                    this.scrollTimer = 0;
                }

                // Adds zones returning 56 and 50, the MIDP codes for keys 8 and 2. They are only
                // reached by the fallback hit test below.
                this.painter.placeButton(2, 193, 106, 13, 15, Canvas.KEY_NUM8);
                this.painter.placeButton(3, 193, 74, 18, 19, Canvas.KEY_NUM2);
            } else if (this.menuMode == 2) {
                keyCode = this.handleSlotTouch(col, row, this.textScrollY, 3, 1);
                if (this.handleSlotTouch(col, row, this.textScrollY, 4, 1) == 0) {
                    this.textScrollY = 0;
                    this.scrollTimer = 0;
                }

                this.painter.placeButton(2, 193, 134, 16, 19, Canvas.KEY_NUM2);
                this.painter.placeButton(3, 193, 177, 17, 18, Canvas.KEY_NUM8);
            } else if (this.menuMode == 3) {
                keyCode = this.handleListTouch(col, row);
            } else if (this.menuMode == 4) {
                // Mode-4 zones: 50 and 56 scroll the text, and -22 closes the box.
                this.painter.placeButton(4, 106, 214, 11, 11, Canvas.KEY_NUM2);
                this.painter.placeButton(5, 121, 214, 11, 11, Canvas.KEY_NUM8);
                this.painter.placeButton(6, 180, 214, 18, 15, -22);
                keyCode = this.painter.pickButton(col, row);
            }

            // When a mode-specific handler gives -50 or 0, the touch is tested again against every
            // zone added so far, including the shared soft-key zones and the ones added just
            // above.
            if (keyCode == -50 || keyCode == 0) {
                keyCode = this.painter.pickButton(col, row);
            }
        }

        switch (keyCode) {
            // Back key. From mode 0 it calls resetSelection and returns at once, without setting
            // selectedCategory or the repaint bit. From the grids it returns to panel selection. From the
            // action list or the detail box it returns to the grid that pendingIndex names.
            case -22:
                switch (this.menuMode) {
                    case 0:
                        this.resetSelection();
                        return;
                    case 1:
                        this.menuMode = 0;
                        break;
                    case 2:
                        this.menuMode = 0;
                        break;
                    case 3:
                    case 4:
                        this.lastSelected = 0;
                        this.clearFlags();
                        if (this.pendingIndex == 0) {
                            this.menuMode = 1;
                        } else if (this.pendingIndex == 1) {
                            this.menuMode = 2;
                        }
                        break;
                    default:
                        break;
                }

                this.painter.markDirty();
                break;
            // Confirm keys (-21, -5 and 53, the MIDP code for key 5). Mode 0 opens the grid
            // pendingIndex names, as mode pendingIndex + 1. A grid opens the action list only when
            // the cursor is on an occupied cell.
            case -21:
            case -5:
            case Canvas.KEY_NUM5:
                if (this.menuMode == 0) {
                    this.menuMode = (byte) (this.pendingIndex + 1);
                    this.textScrollY = 0;
                    this.scrollTimer = 0;
                } else if (this.menuMode == 1 && this.equippedRows != null && this.scrollOffset < this.equippedRows.length) {
                    this.buildMenuItems(this.scrollOffset);
                    this.menuMode = 3;
                } else if (this.menuMode == 2 && this.skillRows != null && this.secondScrollOffset < this.skillRows.length) {
                    this.buildMenuItems(this.secondScrollOffset);
                    this.menuMode = 3;
                } else if (this.menuMode == 3) {
                    // Action code 8 stores the selected upper-grid row, but only while
                    // player.warehouseItems holds fewer entries than the lower grid's cell count;
                    // otherwise it shows a notice. Code 9 moves the lower-grid row back, code 10
                    // opens the detail box, and each returns to the mode it came from.
                    int st = this.slotFlags[this.lastSelected];
                    switch (st) {
                        case 8:
                            if (this.game.player.warehouseItems.size() < this.secondScrollLimit) {
                                this.storeFromBag(this.equippedRows[this.scrollOffset], this.scrollOffset);
                                this.buildRows(2, 10);
                                this.textScrollY = 0;
                                this.scrollTimer = 0;
                            } else {
                                Notifier.of(this.game).show("\u4ed3\u5e93\u5df2\u6ee1\u4e0d\u80fd\u5b58\u653e", null, 2);
                            }

                            this.menuMode = 1;
                            this.lastSelected = 0;
                            this.clearFlags();
                            break;
                        case 9:
                            this.takeOutToBag(this.skillRows[this.secondScrollOffset], this.secondScrollOffset);
                            this.buildRows(2, 10);
                            // After a row moves back, the upper grid's count is recomputed and the
                            // cursor clamped to it. If the count drops to 5 while the offset is 6,
                            // the offset becomes 4.
                            this.scrollLimit = this.paddedCount(0, 1);
                            if (this.scrollOffset >= this.scrollLimit) {
                                this.scrollOffset = (short) (this.scrollLimit - 1);
                            }

                            this.textScrollY = 0;
                            this.scrollTimer = 0;
                            this.menuMode = 2;
                            this.lastSelected = 0;
                            this.clearFlags();
                            break;
                        case 10:
                            this.detailScroll = 0;
                            this.menuMode = 4;
                            this.lastSelected = 0;
                            this.clearFlags();
                            break;
                        default:
                            break;
                    }
                }

                this.painter.markDirty();
                break;
            // Navigation keys: the arrow codes and the MIDP codes for keys 2, 4, 6 and 8. Mode 0
            // cycles between the two panels; modes 1 and 2 move through the grid with
            // navigateIndex and restart the text scroll; mode 3 cycles the action list.
            case -4:
            case -3:
            case -2:
            case -1:
            case Canvas.KEY_NUM2:
            case Canvas.KEY_NUM4:
            case Canvas.KEY_NUM6:
            case Canvas.KEY_NUM8:
                switch (this.menuMode) {
                    case 0:
                        this.pendingIndex = (byte) DataReader.stepIndex(this.pendingIndex, 2, keyCode, 6);
                        break;
                    case 1: {
                        this.textScrollY = 0;
                        this.scrollTimer = 0;
                        // Same ceiling division as in paint, giving navigateIndex the grid's row
                        // count; the last valid cell index is passed separately.
                        int rowCount = this.scrollLimit / this.gridDims[0] + (this.scrollLimit % this.gridDims[0] + (this.gridDims[0] - 1)) / this.gridDims[0];
                        this.scrollOffset = (short) InventoryScreen.navigateIndex(this.scrollOffset, rowCount, this.gridDims[0], this.scrollLimit - 1, keyCode);
                        break;
                    }
                    case 2: {
                        this.textScrollY = 0;
                        this.scrollTimer = 0;
                        int rowCount = this.secondScrollLimit / this.gridDims[0] + (this.secondScrollLimit % this.gridDims[0] + (this.gridDims[0] - 1)) / this.gridDims[0];
                        this.secondScrollOffset = (short) InventoryScreen.navigateIndex(this.secondScrollOffset, rowCount, this.gridDims[0], this.secondScrollLimit - 1, keyCode);
                        break;
                    }
                    case 3:
                        this.lastSelected = (byte) DataReader.stepIndex(this.lastSelected, this.slotFlags.length, keyCode, 2);
                        break;
                    case 4: {
                        // Scrolls only when the text exceeds the visible lines. With 10 lines and
                        // 8 visible there are 10 - 8 + 1 = 3 positions, 0 to 2, which detailScroll
                        // cycles through.
                        int sz = 134 / this.painter.lineHeight;
                        if (this.dialog.length > sz) {
                            this.detailScroll = DataReader.stepIndex(this.detailScroll, this.dialog.length - sz + 1, keyCode, 2);
                        }
                        break;
                    }
                    default:
                        break;
                }

                this.painter.markDirty();
                break;
            // Key 48 (MIDP key 0) asks to add a row to the lower grid in modes 0 to 2. The price
            // is powerOfTwo(2, expandLevel) times 1000 gold. A paid expansion raises pageSize
            // without limit but caps expandLevel at 3, recounts the lower grid's cells and saves
            // the game.
            case Canvas.KEY_NUM0:
                if (this.menuMode <= 2) {
                    int cost = InventoryScreen.powerOfTwo(2, this.game.expandLevel) * 1000;
                    Notifier notifier = Notifier.of(this.game);
                    if (notifier.confirm("\u662f\u5426\u82b1\u8d39" + cost + "\u91d1\u591a\u5f00\u542f\u4e00\u884c\u4ed3\u5e93\uff1f", 0)) {
                        if (this.game.player.gold >= cost) {
                            this.game.player.gold -= cost;
                            this.game.pageSize++;
                            this.game.expandLevel++;
                            if (this.game.expandLevel > 3) {
                                this.game.expandLevel = 3;
                            }

                            this.secondScrollLimit = this.paddedCount(0, 2);
                            this.painter.saveData();
                            Notifier.of(this.game).show("\u4ed3\u5e93\u5df2\u6269\u5bb9", null, 2);
                        } else {
                            Notifier.of(this.game).show("\u91d1\u94b1\u4e0d\u8db3", null, 2);
                        }
                    }
                }

                this.painter.markDirty();
                break;
            default:
                break;
        }

        // Whatever the key did, selectedCategory is set to 11 and bit 1 of repaintFlags asks for the next
        // frame. paint clears that bit again.
        InventoryScreen.selectedCategory = 11;
        this.game.repaintFlags |= 1;
    }

    /**
     * Returns the display name of row idx in the grid for the current mode, or an empty string
     * outside modes 1 and 2 or past the row array. Column 1 chooses the table: 3 material, 2
     * consumable (id less consumableIdOffset), 1 item, 0 equip. The name is the text before the
     * first '/'. Equip names take a fixed prefix when column 9 is positive and a "+level" prefix
     * from column 8, so level 3 gives "+3" followed by the name.
     */
    private String getItemName(int idx, int slot) {
        String[] tmp = new String[]{""};
        if (this.menuMode == 1 && this.equippedRows != null && idx < this.equippedRows.length) {
            if (this.equippedRows[idx][1] == 3) {
                DataReader.readValue(this.painter.keyItemData, this.equippedRows[idx][0], 0, 0, tmp, false);
                tmp[0] = DataReader.split(tmp[0], '/')[0];
            } else if (this.equippedRows[idx][1] == 2) {
                DataReader.readValue(this.painter.usableData, this.equippedRows[idx][0] - this.game.player.consumableIdOffset, 0, 0, tmp, false);
                tmp[0] = DataReader.split(tmp[0], '/')[0];
            } else if (this.equippedRows[idx][1] == 1) {
                DataReader.readValue(this.painter.gemData, this.equippedRows[idx][0], 0, 0, tmp, false);
                tmp[0] = DataReader.split(tmp[0], '/')[0];
            } else if (this.equippedRows[idx][1] == 0) {
                DataReader.readValue(this.painter.equipData, this.equippedRows[idx][0], 0, 0, tmp, false);
                tmp[0] = DataReader.split(tmp[0], '/')[0];
                if (this.equippedRows[idx][9] > 0) {
                    tmp[0] = "\u5353\u8d8a\u7684" + tmp[0];
                }

                if (this.equippedRows[idx][8] > 0) {
                    tmp[0] = "+" + this.equippedRows[idx][8] + tmp[0];
                }
            }
        }

        if (this.menuMode == 2 && this.skillRows != null && idx < this.skillRows.length) {
            if (this.skillRows[idx][1] == 3) {
                DataReader.readValue(this.painter.keyItemData, this.skillRows[idx][0], 0, 0, tmp, false);
                tmp[0] = DataReader.split(tmp[0], '/')[0];
            } else if (this.skillRows[idx][1] == 2) {
                DataReader.readValue(this.painter.usableData, this.skillRows[idx][0] - this.game.player.consumableIdOffset, 0, 0, tmp, false);
                tmp[0] = DataReader.split(tmp[0], '/')[0];
            } else if (this.skillRows[idx][1] == 1) {
                DataReader.readValue(this.painter.gemData, this.skillRows[idx][0], 0, 0, tmp, false);
                tmp[0] = DataReader.split(tmp[0], '/')[0];
            } else if (this.skillRows[idx][1] == 0) {
                DataReader.readValue(this.painter.equipData, this.skillRows[idx][0], 0, 0, tmp, false);
                tmp[0] = DataReader.split(tmp[0], '/')[0];
                if (this.skillRows[idx][9] > 0) {
                    tmp[0] = "\u5353\u8d8a\u7684" + tmp[0];
                }

                if (this.skillRows[idx][8] > 0) {
                    tmp[0] = "+" + this.skillRows[idx][8] + tmp[0];
                }
            }
        }

        return tmp[0];
    }

    /**
     * Returns the description of row idx by the same table choice as getItemName, taking the
     * second '/'-separated field. Equip rows with a positive column 9 use the third field instead.
     * Outside modes 1 and 2, or past the row array, it returns an empty string.
     */
    private String getItemDesc(int idx) {
        String[] text = new String[]{""};
        if (this.menuMode == 1 && this.equippedRows != null && idx < this.equippedRows.length) {
            if (this.equippedRows[idx][1] == 3) {
                DataReader.readValue(this.painter.keyItemData, this.equippedRows[idx][0], 0, 0, text, false);
                text[0] = DataReader.split(text[0], '/')[1];
            } else if (this.equippedRows[idx][1] == 2) {
                DataReader.readValue(this.painter.usableData, this.equippedRows[idx][0] - this.game.player.consumableIdOffset, 0, 0, text, false);
                text[0] = DataReader.split(text[0], '/')[1];
            } else if (this.equippedRows[idx][1] == 1) {
                DataReader.readValue(this.painter.gemData, this.equippedRows[idx][0], 0, 0, text, false);
                text[0] = DataReader.split(text[0], '/')[1];
            } else if (this.equippedRows[idx][1] == 0) {
                if (this.equippedRows[idx][9] > 0) {
                    DataReader.readValue(this.painter.equipData, this.equippedRows[idx][0], 0, 0, text, false);
                    text[0] = DataReader.split(text[0], '/')[2];
                } else {
                    DataReader.readValue(this.painter.equipData, this.equippedRows[idx][0], 0, 0, text, false);
                    text[0] = DataReader.split(text[0], '/')[1];
                }
            }
        }

        if (this.menuMode == 2 && this.skillRows != null && idx < this.skillRows.length) {
            if (this.skillRows[idx][1] == 3) {
                DataReader.readValue(this.painter.keyItemData, this.skillRows[idx][0], 0, 0, text, false);
                text[0] = DataReader.split(text[0], '/')[1];
            } else if (this.skillRows[idx][1] == 2) {
                DataReader.readValue(this.painter.usableData, this.skillRows[idx][0] - this.game.player.consumableIdOffset, 0, 0, text, false);
                text[0] = DataReader.split(text[0], '/')[1];
            } else if (this.skillRows[idx][1] == 1) {
                DataReader.readValue(this.painter.gemData, this.skillRows[idx][0], 0, 0, text, false);
                text[0] = DataReader.split(text[0], '/')[1];
            } else if (this.skillRows[idx][1] == 0) {
                if (this.skillRows[idx][9] > 0) {
                    DataReader.readValue(this.painter.equipData, this.skillRows[idx][0], 0, 0, text, false);
                    text[0] = DataReader.split(text[0], '/')[2];
                } else {
                    DataReader.readValue(this.painter.equipData, this.skillRows[idx][0], 0, 0, text, false);
                    text[0] = DataReader.split(text[0], '/')[1];
                }
            }
        }

        return text[0];
    }

    /**
     * Marks the actions that apply in statCache (8 for the upper grid, 9 for the lower, 10 in
     * both) and compacts the marked indices, in ascending order, into a new slotFlags array. The
     * upper grid with no other marks set yields {8, 10}. handleKey reads these indices as action
     * codes and calls clearFlags after acting on one.
     */
    private void buildMenuItems(int idx) {
        byte count = 0;
        int i;
        if (this.menuMode == 1 && this.equippedRows != null && idx < this.equippedRows.length) {
            this.statCache[8] = 1;
            this.statCache[10] = 1;
        }

        if (this.menuMode == 2 && this.skillRows != null && idx < this.skillRows.length) {
            this.statCache[9] = 1;
            this.statCache[10] = 1;
        }

        for (i = 0; i < this.statCache.length; ++i) {
            if (this.statCache[i] == 1) {
                ++count;
            }
        }

        this.slotFlags = new byte[count];
        i = 0;

        for (int j = 0; j < this.statCache.length; ++j) {
            if (this.statCache[j] == 1) {
                this.slotFlags[i] = (byte) j;
                ++i;
            }
        }
    }
}
