/*
 * Runs an in-game shop screen with four modes: buying items, selling items and materials, buying
 * equipment, and selling equipment. init() loads the shop tables and images. initShopData() then
 * fills shopStore, where each row holds a goods number, a unit price, a count and a fourth column.
 * initTradePan() copies those rows into a ScrollPan list, and tradeIndex is kept equal to the
 * list's selectedIndex so that both refer to the same shopStore row. Keys pass through keyPressed
 * to logicOfTrade, which switches between choosing a row and choosing a quantity and then raises a
 * confirm message. buy() and sell() apply a trade to GameData and rebuild the rows and the list.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * tradeType and shopNum must be set before init(). init reads both to choose the data to load and
 * the title image.
 */
public final class Shop {

    /** 商店编号 */
    byte shopNum;
    /** 商店标题 */
    String title;
    /** 标题文字图片 */
    private Image titleImg;
    /** 钱币图片 */
    private Image moneyImg;
    /** 数字图片及宽高 */
    private Image numImg;
    /**
     * Width and height of one digit cell in numImg. The width is multiplied by a digit count to
     * lay out prices, counts and money.
     */
    private byte numImgW;
    private byte numImgH;


    /** 交易类型 */
    byte tradeType;
    /**
     * The value of TRADE_BUYITEM also serves as category marker 1 for ordinary items in column 3
     * of selling rows, where 2 marks materials.
     */
    static final byte TRADE_BUYITEM = 1;
    static final byte TRADE_SELLITEM = 2;
    static final byte TRADE_BUYEQUIP = 3;
    static final byte TRADE_SELLEQUIP = 4;

    /** 交易序号 */
    private short tradeIndex = 0;
    /** 交易数量 */
    short tradeCount = 1;

    /** 交易状态 */
    byte tradeState;
    /**
     * TRADESTATE_CHOOSING moves the selection through the list. TRADESTATE_NUM changes tradeCount
     * for the selected row.
     */
    static final byte TRADESTATE_CHOOSING = 0;
    static final byte TRADESTATE_NUM = 1;

    /** 交易内容列表 */
    private ScrollPan tradePans;

    /** 商品数据列表 */
    private static short[][][] allItemShopData;
    /**
     * Parsed shop tables shared by all Shop instances. In row i, [0] lists the shop numbers that
     * share the row and [1] lists the goods numbers on sale. They are set back to null when the
     * shop is left with the right soft key.
     */
    private static short[][][] allEquipShopData;

    /** 当前交易商品数据：编号、价格、数量、类别（1 物品，2 材料）或装备id */
    private int[][] shopStore;


    /** 商店初始化 */
    public void init() {
        if (Config.isClearPool) {
            Pool.clearAll();
        }
        // Rows must exist before initTradePan runs at the end of init, because the list is built
        // from shopStore.
        initShopData();
        // arrow05 is a static field shared with Task and is loaded only when absent. drawGoods
        // uses it for the quantity arrows.
        if (Task.arrow05 == null) {
            Task.arrow05 = Pool.getImageFromPool("/sys/arrow05.png", 0);
        }

        if (titleImg == null) {
            // The equipment types (3 and 4) use title image 13 and the item types (1 and 2) use
            // 14. The image is loaded only once per instance, so changing tradeType after init
            // keeps the old title.
            byte index = (byte) (tradeType > TRADE_SELLITEM ? 13 : 14);
            titleImg= Pool.getImageFromPool("/sys/wenzi" + index + ".png",
                    0);
        }

        if (moneyImg == null) {
            moneyImg = Pool.getImageFromPool("/sys/wenzi12.png",
                    0);
        }

        // Loads digit set 1 into MyTools. The next lines copy its image and cell size into fields
        // that drawGoods reads.
        MyTools.loadNumberImg(1);

        numImg = MyTools.num1;
        numImgW = MyTools.num1W;
        numImgH = MyTools.num1H;

        // Selection restarts at the first row. initTradePan also sets the list's selectedIndex to
        // 0 when it has rows, which keeps the two in step.
        tradeIndex = 0;
        initTradePan();
        if (Config.isClearPool) {
            Pool.clearAll();
        }
    }


    /** 通过商店编号获取所在位置的索引 */
    private short getShopNumberIndex(int shopNum) {
        // Returns -1 when shopNum is not positive, the table is missing, there is no match, or
        // tradeType is a selling type. Every number in a row's header column is compared.
        short index = -1;

        if (tradeType == TRADE_BUYITEM) {

            for (int i = 0; shopNum > 0 && allItemShopData != null && i < allItemShopData.length; i++) {

                // The first row whose header column contains shopNum wins. For example, a header
                // of {3,7} matches shop 7.
                if (Tools.intArrContain(allItemShopData[i][0], shopNum)) {
                    index = (short) i;
                    break;
                }
            }
        } else if (tradeType == TRADE_BUYEQUIP) {
            for (int i = 0; shopNum > 0 && allEquipShopData != null && i < allEquipShopData.length; i++) {

                if (Tools.intArrContain(allEquipShopData[i][0], shopNum)) {
                    index = (short) i;
                    break;
                }
            }
        }

        return index;
    }

    /** 根据商店编号初始化商店数据 */
    private void initShopData() {

        // The buying branches size shopStore from the shop's goods list, so a goods number with no
        // data leaves its row at zeros. The selling branches first collect only known goods into a
        // Vector.
        if (tradeType == TRADE_BUYITEM) {
            GameData.readItemData();
            readShopData();
            // Item data is read before the shop table, because the price lookup below needs the
            // item index.
            short shopNumIndex = getShopNumberIndex(shopNum);

            if (shopNumIndex >= 0) {

                short[] tmp = allItemShopData[shopNumIndex][1];

                if (tmp != null) {
                    shopStore = new int[tmp.length][4];
                    for (short i = 0; i < tmp.length; i++) {
                        short itemNumberIndex = GameData.getItemNumberIndex(tmp[i]);

                        if (itemNumberIndex >= 0) {
                            shopStore[i][0] = tmp[i];
                            shopStore[i][1] = GameData.itemBuyPrice[itemNumberIndex];
                            if (SceneCanvas.self.game.battle != null) {
                                // Adds 20% while a battle object exists, using integer math. A
                                // price of 55 becomes 55 + 1100 / 100 = 66.
                                shopStore[i][1] = shopStore[i][1] + (shopStore[i][1] * 20 / 100);
                            }
                            // In buying mode the count column is fixed at 1. The purchase quantity
                            // is limited by money, not by this column.
                            shopStore[i][2] = 1;
                        }
                    }
                }
                tmp = null;
            }
        } else if (tradeType == TRADE_BUYEQUIP) {
            Equip.readEquipData();
            readShopData();
            short shopNumIndex = getShopNumberIndex(shopNum);

            if (shopNumIndex >= 0) {
                short[] tmp = allEquipShopData[shopNumIndex][1];

                if (tmp != null) {
                    shopStore = new int[tmp.length][4];

                    for (short i = 0; i < tmp.length; i++) {
                        short equipNumberIndex = Equip.getEqNumberIndex(tmp[i]);
                        if (equipNumberIndex >= 0) {
                            shopStore[i][0] = tmp[i];
                            // Equipment buy prices get no battle surcharge, unlike items.
                            shopStore[i][1] = Equip.eqBuyPriceArr[equipNumberIndex];
                            shopStore[i][2] = 1;
                        }
                    }
                }
                tmp = null;
            }
        } else if (tradeType == TRADE_SELLITEM) {
            GameData.readItemData();
            // Reset first so that an empty bag leaves shopStore null. That hides the detail line
            // and blocks entry into TRADESTATE_NUM.
            shopStore = null;
            Vector vc = new Vector();

            if (GameData.teamItems != null) {
                for (short i = 0; i < GameData.teamItems.length; i++) {
                    // Each teamItems entry holds the item number at [0] and the owned count at
                    // [1].
                    short num = GameData.teamItems[i][0];
                    short itemNumberIndex = GameData.getItemNumberIndex(num);

                    if (itemNumberIndex >= 0) {
                        short price = GameData.itemSellPrice[itemNumberIndex];
                        // Items with a sell price of zero or less are left out of the selling
                        // list.
                        if (price > 0) {
                            if (SmsPan.addSellPrice) {
                                // Raises the price by half with integer division, so 15 becomes 15
                                // + 7 = 22.
                                price += price / 2;
                            }
                            short count = GameData.teamItems[i][1];
                            // Column 3 holds TRADE_BUYITEM (1), which marks an ordinary item.
                            vc.addElement(new int[]{num, price, count, TRADE_BUYITEM});
                        }
                    }
                }
            }

            // GameData.stuff is made of groups whose entries are [number, count]. number / 10
            // indexes the material tables and number % 10 is the quality digit.
            for (int i = 0; GameData.stuff != null && i < GameData.stuff.length; i++) {

                for (int j = 0; GameData.stuff[i] != null && j < GameData.stuff[i].length;
                j++) {
                    short num = GameData.stuff[i][j][0];
                    // Worked example: material 253 reads base price index 25 with quality 3. A
                    // base of 40 becomes 60 with addSellPrice, then 60 + 30 = 90 for quality 3.
                    // Quality 1 would halve 60 to 30.
                    short price = GameData.stuffSellPrice[GameData.stuff[i][j][0] / 10];
                    if (SmsPan.addSellPrice) {
                        price += price / 2;
                    }
                    byte pinzhi = (byte) (GameData.stuff[i][j][0] % 10);
                    if (pinzhi == 1) {//劣质
                        price = (short) (price / 2);
                    }
                    if (pinzhi == 3) {//优质
                        price = (short) (price + price / 2);
                    }
                    short count = GameData.stuff[i][j][1];
                    // Column 3 is 2 for materials. initTradePan, drawGoods and sell() branch on
                    // this value.
                    vc.addElement(new int[]{num, price, count, 2});
                }
            }

            if (vc.size() > 0) {
                shopStore = new int[vc.size()][4];
                // copyInto fills shopStore directly because every Vector element is already an
                // int[4] row.
                vc.copyInto(shopStore);
            }
        } else if (tradeType == TRADE_SELLEQUIP) {
            Equip.readEquipData();
            shopStore = null;
            Vector vc = new Vector();

            // Each bag entry is an Equip object. Its number selects the price, and its id goes
            // into column 3 so that sell() can find that exact piece.
            for (int i = 0; GameData.realEquipInBag != null && i < GameData.realEquipInBag.length;
            i++) {

                for (int j = 0; GameData.realEquipInBag[i] != null
                        && j < GameData.realEquipInBag[i].length; j++) {
                    short equipNumberIndex =
                            Equip.getEqNumberIndex(GameData.realEquipInBag[i][j].number);

                    if (equipNumberIndex >= 0) {
                        // Here quality is applied before addSellPrice, the reverse of the material
                        // order. For example, a base of 40 with rank 1 gives 20, then 30 with the
                        // bonus.
                        short price = Equip.eqSellPriceArr[equipNumberIndex];
                        byte pinzhi = GameData.realEquipInBag[i][j].eqRank;
                        if (pinzhi == 1) {//劣质
                            price = (short) (price / 2);
                        }
                        if (pinzhi == 3) {//优质
                            price = (short) (price + price / 2);
                        }
                        if (SmsPan.addSellPrice) {
                            price += price / 2;
                        }
                        // Count is 1 because every piece is its own entry, and the selling
                        // quantity cannot exceed it.
                        vc.addElement(new int[]{GameData.realEquipInBag[i][j].number, price, 1,
                                    GameData.realEquipInBag[i][j].id
                                });
                    }
                }
            }

            if (vc.size() > 0) {
                shopStore = new int[vc.size()][4];
                vc.copyInto(shopStore);
            }
        }
    }

    /** 读取商店数据 */
    private void readShopData() {
        // Both tables are re-read when either one is null. Fields 0 and 1 of each parsed row are
        // split on commas into the header shop numbers and the goods numbers.
        if (allItemShopData == null || allEquipShopData == null) {
            String content = Tools.readUTFFile("/bin/shop.txt");
            String[][] itemData = Tools.getStrLineArrEx2(content, "item:", "end", null, "\t");
            int i;
            if (itemData != null) {
                // Each row's [2][] allocation is replaced inside the loop. If a section yields no
                // data, that table is left unchanged.
                allItemShopData = new short[itemData.length][2][];
                for (i = 0; i < itemData.length; i++) {
                    allItemShopData[i] = new short[2][];
                    allItemShopData[i][0] = Tools.splitStrToShortArr(itemData[i][0], ",");
                    allItemShopData[i][1] = Tools.splitStrToShortArr(itemData[i][1], ",");
                }

            }
            String[][] equipData = Tools.getStrLineArrEx2(content, "equip:", "end", null, "\t");
            if (equipData != null) {
                allEquipShopData = new short[equipData.length][2][];
                for (i = 0; i < equipData.length; i++) {
                    allEquipShopData[i] = new short[2][];
                    allEquipShopData[i][0] = Tools.splitStrToShortArr(equipData[i][0], ",");
                    allEquipShopData[i][1] = Tools.splitStrToShortArr(equipData[i][1], ",");
                }

            }


        }
    }

    /** 初始化交易面板 */
    private void initTradePan() {

        try {

            // The list is created once and cleared on later calls, so sell() can rebuild it in
            // place.
            if (tradePans == null) {
                tradePans = new ScrollPan();
                tradePans.showtype = Config.pansShowType;
            } else {
                tradePans.clearItem();
            }
            // type 1 is used only for selling items and materials; the other three modes use 0.
            if (tradeType == TRADE_BUYITEM || tradeType == TRADE_BUYEQUIP || tradeType == TRADE_SELLEQUIP) {
                tradePans.type = 0;
            } else if (tradeType == TRADE_SELLITEM) {
                tradePans.type = 1;
            }
            Image icon = null;
            byte clipw = 0;
            byte cliph = 0;
            byte clipIndex = 0;

            for (short i = 0; shopStore != null && i < shopStore.length; i++) {

                if (tradeType == TRADE_BUYITEM) {
                    short itemNumberIndex = GameData.getItemNumberIndex(shopStore[i][0]);

                    if (itemNumberIndex >= 0) {

                        if (GameData.itemIcon != null) {
                            byte iconNum = GameData.itemIcon[itemNumberIndex][0];
                            icon = Equip.getIconImg(iconNum);
                            clipw = Equip.getIconClipWH(iconNum)[0];
                            cliph = Equip.getIconClipWH(iconNum)[1];
                            // Icon tables store a 1-based frame number, so 1 is subtracted to get
                            // the 0-based clip index.
                            clipIndex = (byte) (GameData.itemIcon[itemNumberIndex][1] - 1);
                        }
                        // Passes the goods number and the count column together with the name and
                        // icon. The text color 0x373737 is the default.
                        tradePans.addItem(GameData.itemLib[itemNumberIndex], icon, clipw, cliph,
                                clipIndex, shopStore[i][0], shopStore[i][2],
                                0x373737);
                    }
                } else if (tradeType == TRADE_SELLITEM) {
                    short itemNumberIndex = -1;

                    if (shopStore[i][3] == TRADE_BUYITEM) {
                        itemNumberIndex = GameData.getItemNumberIndex(shopStore[i][0]);
                    }
                    if (shopStore[i][3] == TRADE_BUYITEM) {
                        if (itemNumberIndex >= 0) {
                            if (GameData.itemIcon != null) {
                                byte iconNum = GameData.itemIcon[itemNumberIndex][0];
                                icon = Equip.getIconImg(iconNum);
                                clipw = Equip.getIconClipWH(iconNum)[0];
                                cliph = Equip.getIconClipWH(iconNum)[1];
                                clipIndex = (byte) (GameData.itemIcon[itemNumberIndex][1] - 1);
                            }
                        }
                    } else if (shopStore[i][3] == 2) {
                        if (GameData.stuffIcon != null) {
                            byte iconNum = GameData.stuffIcon[shopStore[i][0] / 10][0];
                            icon = Equip.getIconImg(iconNum);
                            clipw = Equip.getIconClipWH(iconNum)[0];
                            cliph = Equip.getIconClipWH(iconNum)[1];
                            clipIndex = (byte) (GameData.stuffIcon[shopStore[i][0] / 10][1] - 1);
                        }
                    }
                    // The default suffix is kept for quality digit 1 and replaced for 2 and 3.
                    // Only material rows add a suffix to their name.
                    String qualityStr = "(劣质)";
                    byte quality = 0;

                    if (shopStore[i][3] == 2) {
                        quality = (byte) (shopStore[i][0] % 10);
                        if (quality == 2) {
                            qualityStr = "(普通)";
                        } else if (quality == 3) {
                            qualityStr = "(优质)";
                        }
                    }

                    if (shopStore[i][3] == TRADE_BUYITEM) {
                        if (itemNumberIndex >= 0) {
                            tradePans.addItem(GameData.itemLib[itemNumberIndex], icon, clipw, cliph,
                                    clipIndex, shopStore[i][0], shopStore[i][2],
                                    0x373737);
                        }
                    } else if (shopStore[i][3] == 2) {
                        // Material text color comes from Equip.wordsColor at quality - 1, so digit
                        // 3 uses entry 2.
                        tradePans.addItem(GameData.stuffLib[shopStore[i][0] / 10] + qualityStr, icon,
                                clipw, cliph, clipIndex, shopStore[i][0],
                                shopStore[i][2], Equip.wordsColor[quality - 1]);
                    }

                } else if (tradeType == TRADE_BUYEQUIP || tradeType == TRADE_SELLEQUIP) {
                    short equipNumberIndex = Equip.getEqNumberIndex(shopStore[i][0]);

                    if (equipNumberIndex >= 0) {

                        if (Equip.eqIconArr != null) {
                            byte iconNum = Equip.eqIconArr[equipNumberIndex][0];
                            icon = Equip.getIconImg(iconNum);
                            clipw = Equip.getIconClipWH(iconNum)[0];
                            cliph = Equip.getIconClipWH(iconNum)[1];
                            clipIndex = (byte) (Equip.eqIconArr[equipNumberIndex][1] - 1);
                        }
                        int color = 0x373737;

                        // In selling mode column 3 holds the piece's id, and that piece's rank
                        // selects the text color. Buying rows keep the default color.
                        if (tradeType == TRADE_SELLEQUIP) {
                            Equip eq = GameData.getEquip(shopStore[i][3]);
                            color = Equip.wordsColor[eq.eqRank - 1];
                        }
                        tradePans.addItem(Equip.eqNameArr[equipNumberIndex], icon, clipw, cliph,
                                clipIndex, shopStore[i][0], shopStore[i][2], color);
                    }
                }
            }

            // Selection is reset to the first row here. sell() adjusts it afterwards.
            if (tradePans.getSize() > 0) {
                tradePans.selectedIndex = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 绘制交易界面 */
    public void paint(Graphics g) {
        /** 正在购买银两时绘制购买界面 */
        if (SceneCanvas.self.game.isbuyMoney) {

            // While the money-buying screen is active it is drawn instead of the shop. keyPressed
            // sends keys to it under the same flag.
            if (SceneCanvas.self.game.buymoney != null) {
                SceneCanvas.self.game.buymoney.paint(g);
            }
        } else {
            drawGoods(g);
        }
    }

    /** 绘制商店界面 */
    private void drawGoods(Graphics g) {
        try {
            // The screen is split vertically into a title band of height bg1H, a list band of bg2H
            // and a bottom band of bg3H.
            byte titleY = 8;
            byte space = 4;
            // The title band follows the title image's height, or one font row when there is no
            // image. A 20-pixel title gives 20 + 8 + 4 = 32.
            int bg1H = Tools.FONT_ROW_SPACE + titleY + space;
            if (titleImg != null) {
                bg1H = titleImg.getHeight() + titleY + space;
            }
            byte bg3H = (byte) (Tools.FONT_ROW_SPACE * 2 + 10);
            // Example: with height 320, FONT_ROW_SPACE 16 and bg1H 32, bg3H = 42 and bg2H = 320 -
            // 42 - 32 = 246.
            short bg2H = (short) (SceneCanvas.self.height - bg3H - bg1H);

            SystemPan.drawBG1(g, 0, 0, SceneCanvas.self.width, bg1H);
            SystemPan.drawBG2(g, 0, bg1H, SceneCanvas.self.width, bg2H);
            SystemPan.drawBG3(g, 0, bg1H + bg2H, SceneCanvas.self.width, bg3H);

            byte frameH = 16;
            SystemPan.drawFrame2(g, 0, bg1H, SceneCanvas.self.width, frameH);
            SystemPan.drawFrame3(g, 0, bg1H + bg2H - frameH, SceneCanvas.self.width, frameH);
            // The full-screen frame is drawn last, over all three bands.
            SystemPan.drawFrame1(g, 0, 0, SceneCanvas.self.width, SceneCanvas.self.height);

            if (titleImg != null) {
                g.drawImage(titleImg, (SceneCanvas.self.width >> 1), titleY, Graphics.HCENTER |
                        Graphics.TOP);
            }

            int panX = 10;
            int panY = bg1H + space;
            short panW = (short) (SceneCanvas.self.width - 20);
            // Leaves two font rows plus 10 pixels at the bottom of the middle band for the detail
            // line. With bg2H 246 and 16-pixel rows, this gives 246 - 32 - 10 = 204.
            short panH = (short) (bg2H - (Tools.FONT_ROW_SPACE << 1) - 10);
            if (tradePans != null) {
                // Row size, column size and area are applied again on every frame before painting.
                tradePans.setRowH_ColumnW(MyTools.FONT_W * 6,
                        Tools.FONT_ROW_SPACE + 2);
                tradePans.setPanArea(panX, panY, panW, panH);
                tradePans.paint(g);
            }

            int lineY = panY + panH;
            SystemPan.drawSpecialLine(g, panX, lineY, (SceneCanvas.self.width - 20));
            int nameY = lineY + 3;

            // Draws the detail line for the selected row, with the icon and name on the left. The
            // bounds check covers a list that shrank after selling.
            if (shopStore != null && tradeIndex < shopStore.length) {
                Image icon = null;
                byte clipw = 0;
                byte cliph = 0;
                short clipIndex = 0;
                String name = "";

                if (tradeType == TRADE_BUYITEM || tradeType == TRADE_SELLITEM) {

                    // In buying-item mode column 3 is 0, so every row takes this branch. In
                    // selling mode only rows marked 1 take it.
                    if (shopStore[tradeIndex][3] != 2) {
                        short goodsNumIndex = GameData.getItemNumberIndex(shopStore[tradeIndex][0]);

                        if (goodsNumIndex >= 0) {
                            byte iconNum = GameData.itemIcon[goodsNumIndex][0];
                            icon = Equip.getIconImg(iconNum);
                            clipw = Equip.getIconClipWH(iconNum)[0];
                            cliph = Equip.getIconClipWH(iconNum)[1];
                            clipIndex = (short) (GameData.itemIcon[goodsNumIndex][1] - 1);
                            name = GameData.itemLib[goodsNumIndex];
                        }
                    } else if (tradeType == TRADE_SELLITEM) {

                        if (shopStore[tradeIndex][3] == 2) {
                            byte iconNum = GameData.stuffIcon[shopStore[tradeIndex][0] / 10][0];
                            icon = Equip.getIconImg(iconNum);
                            clipw = Equip.getIconClipWH(iconNum)[0];
                            cliph = Equip.getIconClipWH(iconNum)[1];
                            clipIndex = (short) (GameData.stuffIcon[shopStore[tradeIndex][0] / 10][1] -
                                    1);
                            byte quality = (byte) (shopStore[tradeIndex][0] % 10);
                            String qualityStr = "(劣质)";

                            if (quality == 2) {
                                qualityStr = "(普通)";
                            } else if (quality == 3) {
                                qualityStr = "(优质)";
                            }
                            name = GameData.stuffLib[shopStore[tradeIndex][0] / 10] + qualityStr;
                        }
                    }
                } else if (tradeType == TRADE_BUYEQUIP || tradeType == TRADE_SELLEQUIP) {
                    short goodsNumIndex = Equip.getEqNumberIndex(shopStore[tradeIndex][0]);

                    if (goodsNumIndex >= 0) {
                        byte iconNum = Equip.eqIconArr[goodsNumIndex][0];
                        icon = Equip.getIconImg(iconNum);
                        clipw = Equip.getIconClipWH(iconNum)[0];
                        cliph = Equip.getIconClipWH(iconNum)[1];
                        clipIndex = (short) (Equip.eqIconArr[goodsNumIndex][1] - 1);
                        name = Equip.eqNameArr[goodsNumIndex];
                    }
                }

                // The name is drawn only when there is an icon. It starts 3 pixels after the
                // icon's clip width, and the icon is centered vertically in the font row.
                if (icon != null) {
                    Tools.drawClipImg(g, icon, clipw, cliph, clipIndex, panX,
                            nameY + ((Tools.FONT_ROW_SPACE - cliph) / 2),
                            (Graphics.LEFT | Graphics.TOP), 0);
                    g.setColor(0);
                    g.drawString(name, panX + clipw + 3, nameY, (Graphics.LEFT | Graphics.TOP));
                }
            }

            if (shopStore != null && tradeIndex < shopStore.length && numImg != null) {
                short count;
                // While a quantity is being chosen, the price shown is the unit price times
                // tradeCount; otherwise it is the unit price alone.
                if (tradeState == TRADESTATE_NUM) {
                    count = tradeCount;
                } else {
                    count = 1;
                }
                Tools.drawNumberImage(g, (shopStore[tradeIndex][1] * count),
                        (SceneCanvas.self.width - panX),
                        nameY + ((Tools.FONT_ROW_SPACE - numImgH) / 2), numImg, numImgW, numImgH,
                        (Graphics.RIGHT | Graphics.TOP));
            }

            // The bottom row is aligned 4 pixels above the bottom band.
            int countY = SceneCanvas.self.height - bg3H - space;

            if (numImg != null) {
                // The count's width in pixels, digits times digit width, places the right arrow
                // just after it.
                short numW = (short) (MyTools.getNumberLength(tradeCount) * numImgW);
                // arrow05 holds two frames side by side, so half its width is one arrow.
                // SceneCanvas.self.shock moves the left arrow left and the right arrow right by
                // the same amount.
                byte rArrowW = (byte) (Task.arrow05.getWidth() >> 1);
                byte rArrowH = (byte) Task.arrow05.getHeight();

                if (tradeState == TRADESTATE_NUM) {
                    Tools.drawClipImg(g, Task.arrow05, rArrowW, rArrowH, 0, (panX - SceneCanvas.self.shock),
                            countY, (Graphics.LEFT | Graphics.BOTTOM), 0);
                    Tools.drawNumberImage(g, tradeCount, (panX + rArrowW + 2),
                            (countY - (Task.arrow05.getHeight() - numImgH) / 2), numImg,
                            numImgW, numImgH, (Graphics.LEFT | Graphics.BOTTOM)
                                   );
                    Tools.drawClipImg(g, Task.arrow05, rArrowW, rArrowH, 1,
                            (panX + rArrowW + 2 + numW + 2 + SceneCanvas.self.shock), countY,
                            (Graphics.LEFT | Graphics.BOTTOM), 0);
                }
            }
            // moneyImg holds two frames stacked vertically. Frame 1 is drawn right-aligned just
            // left of the money digits, whose width is moneyW.
            short moneyW = (short) (MyTools.getNumberLength(GameData.money) * numImgW);

            if (moneyImg != null) {
                Tools.drawClipImg(g, moneyImg, moneyImg.getWidth(), (moneyImg.getHeight() >> 1), 1,
                        (SceneCanvas.self.width - panX - moneyW), countY,
                        (Graphics.RIGHT | Graphics.BOTTOM), 0);
                Tools.drawNumberImage(g, GameData.money, (SceneCanvas.self.width - panX),
                        (countY - (((moneyImg.getHeight() / 2) - numImgH) / 2)), numImg, numImgW, numImgH,
                        (Graphics.RIGHT | Graphics.BOTTOM));
            }

            StringBuffer noteStrBuf = new StringBuffer();
            if (shopStore != null && tradeIndex < shopStore.length &&
                    (tradeState == TRADESTATE_CHOOSING || tradeState == TRADESTATE_NUM)) {

                if (tradeType == TRADE_BUYITEM) {
                    short itemNumberIndex = GameData.getItemNumberIndex(shopStore[tradeIndex][0]);

                    if (itemNumberIndex >= 0) {

                        // A price of zero or less appends an extra suffix to the item's note.
                        if (shopStore[tradeIndex][1] > 0) {
                            noteStrBuf.append(GameData.itemNote[itemNumberIndex]);
                        } else {
                            noteStrBuf.append(GameData.itemNote[itemNumberIndex])
                                    .append("(非卖品)");
                        }
                        // Buying notes also show how many of this item the bag already holds.
                        short count = GameData.getItemCount(shopStore[tradeIndex][0]);
                        noteStrBuf.append("（当前包裹中有 ")
                                .append(count)
                                .append(" 个）");
                    }
                } else if (tradeType == TRADE_SELLITEM) {

                    if (shopStore[tradeIndex][3] == TRADE_BUYITEM) {
                        short itemNumberIndex =
                                GameData.getItemNumberIndex(shopStore[tradeIndex][0]);

                        if (itemNumberIndex >= 0) {

                            if (shopStore[tradeIndex][1] > 0) {
                                noteStrBuf.append(GameData.itemNote[itemNumberIndex]);
                            } else {

                                noteStrBuf.append(GameData.itemNote[itemNumberIndex])
                                        .append("(非卖品)");
                            }
                        }
                    } else if (shopStore[tradeIndex][3] == 2) {
                        noteStrBuf.append(GameData.stuffNote[shopStore[tradeIndex][0] / 10]);
                    }
                } else if (tradeType == TRADE_BUYEQUIP) {
                    short equipNumberIndex = Equip.getEqNumberIndex(shopStore[tradeIndex][0]);

                    if (equipNumberIndex >= 0) {
                        noteStrBuf.append(Equip.eqNoteArr[equipNumberIndex]);
                        short count =
                                (short) GameData.getEquipCount(shopStore[tradeIndex][0]);
                        noteStrBuf.append("（当前包裹中有 ")
                                .append(count)
                                .append(" 个）");
                    }
                } else if (tradeType == TRADE_SELLEQUIP) {
                    // Selling-equipment notes come from the piece whose id is stored in column 3.
                    Equip eq = GameData.getEquip(shopStore[tradeIndex][3]);

                    noteStrBuf.append(eq.getEqInfo(null, 1));
                }
            }
            // The note is drawn in the bottom band, starting at its top edge, height - bg3H.
            SystemPan.drawScrollNote(g, noteStrBuf.toString(), (SceneCanvas.self.height - bg3H),
                    SceneCanvas.self.width, SceneCanvas.self.height);
            // Soft-key hints are hidden while a message is showing.
            if (!SceneCanvas.self.showMeg) {
                MyTools.drawOkReturn(g, MyTools.OK_and_RETURN, 3, (SceneCanvas.self.height - 3),
                        (SceneCanvas.self.width - 3), (SceneCanvas.self.height - 3));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 按键操作 */
    public void keyPressed(int gameAction) {

        try {
            // Checks the same isbuyMoney flag as paint, so input goes to whichever screen paint
            // draws.
            if (SceneCanvas.self.game.isbuyMoney) {
                if (SceneCanvas.self.game.buymoney != null) {
                    SceneCanvas.self.game.buymoney.keyPressed(gameAction);
                }
            } else {
                logicOfTrade(gameAction);
            }
        } catch (Exception e) {
            // Any exception from key handling is printed and then dropped.
            e.printStackTrace();
        }
    }

    /** 交易界面逻辑 */
    private void logicOfTrade(int gameAction) {

        MyTools.updataOffSet();

        if (tradeState == TRADESTATE_CHOOSING) {

            if (gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE) {

                // Quantity mode opens only when there are rows. tradeCount keeps its current
                // value, which is 1 after a completed trade or a cancel.
                if (shopStore != null) {

                    tradeState = TRADESTATE_NUM;
                }
            } else if (gameAction == Key.RIGHT_SOFT) {
                // Nulling the static tables makes the next init re-read the shop file.
                allItemShopData = null;
                allEquipShopData = null;
                // In GAME_BATTLE the battle gets its usable items refreshed and its command
                // state reset, and close() is not called.
                if (SceneCanvas.self.game.gameState == Game.GAME_BATTLE) {

                    if (SceneCanvas.self.game.battle != null) {
                        SceneCanvas.self.game.battle.updateCanUsedItems();
                        SceneCanvas.self.game.battle.commandState = Battle.CMD_MENU_CHOOSING;
                    }
                } else {

                    if (close()) {
                        // close() always returns true, so the event script advances every time the
                        // shop is left outside battle.
                        SceneCanvas.self.game.eventManager.nextScript(0, 19);
                    }
                }
            } else if (gameAction == Canvas.UP) {
                tradePans.upItem(true);
                // tradeIndex is copied from the list after each move, so drawing and trading use
                // the same row.
                tradeIndex = tradePans.selectedIndex;
            } else if (gameAction == Canvas.DOWN) {
                tradePans.downItem(true);
                tradeIndex = tradePans.selectedIndex;
            } else if (gameAction == Canvas.LEFT) {
                tradePans.leftItem(true);
                tradeIndex = tradePans.selectedIndex;
            } else if (gameAction == Canvas.RIGHT) {
                tradePans.rightItem(true);
                tradeIndex = tradePans.selectedIndex;
            }
        } else if (tradeState == TRADESTATE_NUM) {

            if (gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE) {

                // 出售时无需检查银两，购买时需银两足够
                if ((tradeType != TRADE_BUYITEM && tradeType != TRADE_BUYEQUIP)
                        || (tradeCount * shopStore[tradeIndex][1]) <= GameData.money) {
                    // The confirm text shows the total, unit price times count. A price of 30 with
                    // count 4 shows 120.
                    StringBuffer bf = new StringBuffer();
                    bf.append("一共")
                            .append(shopStore[tradeIndex][1] * tradeCount)
                            .append("银两");
                    if (tradeType == TRADE_BUYITEM || tradeType == TRADE_BUYEQUIP) {
                        bf.append("，是否购买？");
                    } else if (tradeType == TRADE_SELLITEM || tradeType == TRADE_SELLEQUIP) {
                        bf.append("，是否卖出？");
                    }
                    SceneCanvas.self.showMeg(bf.toString(), Message.SHOW_OPERATE, Message.OPERATE_shopTradeConfirm);
                } else {
                    String note = "银两不够";
                    byte showType = Message.SHOW_INFO;
                    byte opType = 0;
                    // Outside battle, the shortage message offers to buy money. During battle it
                    // only informs.
                    if (SceneCanvas.self.game.battle == null) {
                        note = note + "，是否便捷购买银两？";
                        showType = Message.SHOW_OPERATE;
                        opType = Message.OPERATE_SHOP_BUY_MONEY;
                    }
                    SceneCanvas.self.showMeg(note, showType, opType);
                }
            } else if (gameAction == Key.RIGHT_SOFT) {
                tradeState = TRADESTATE_CHOOSING;
                tradeCount = 1;
            } else if (gameAction == Canvas.LEFT) {

                // The count never drops below 1.
                if (tradeCount > 1) {
                    tradeCount -= 1;
                }
            } else if (gameAction == Canvas.RIGHT) {

                if (tradeType == TRADE_BUYITEM || tradeType == TRADE_BUYEQUIP) {

                    // The buying count rises only while one more unit is still affordable. With
                    // price 30 and 100 money, it stops at 3 because 4 * 30 = 120 > 100.
                    if (((tradeCount + 1) * shopStore[tradeIndex][1]) <= GameData.money) {
                        tradeCount += 1;
                    } else {
                        String note = "银两不够";
                        byte showType = Message.SHOW_INFO;
                        byte opType = 0;
                        if (SceneCanvas.self.game.battle == null) {
                            note = note + "，是否便捷购买银两？";
                            showType = Message.SHOW_OPERATE;
                            opType = Message.OPERATE_SHOP_BUY_MONEY;
                        }
                        SceneCanvas.self.showMeg(note, showType, opType);
                    }
                } else if (tradeType == TRADE_SELLITEM || tradeType == TRADE_SELLEQUIP) {

                    // The selling count is capped by column 2, the owned count. Equipment rows
                    // hold 1, so their count stays at 1.
                    if (tradeCount < shopStore[tradeIndex][2]) {
                        tradeCount += 1;
                    }
                }
            }
        }
    }

    /** 购买 */
    public void buy() {

        // Money is checked again here. If it is short, nothing changes and tradeCount keeps its
        // value.
        if (shopStore != null) {

            if (tradeType == TRADE_BUYITEM) {
                // The int product of price and count, for example 30 * 4 = 120, is deducted after
                // the items are added.
                int useMoney = (shopStore[tradeIndex][1] * tradeCount);

                if (GameData.money >= useMoney) {
                    int itemNum = shopStore[tradeIndex][0];
                    GameData.addItem(itemNum, tradeCount);
                    GameData.money -= useMoney;
                    tradeCount = 1;
                    SceneCanvas.self.showAlert("购买成功", true);
                }
            } else if (tradeType == TRADE_BUYEQUIP) {
                int useMoney = (shopStore[tradeIndex][1] * tradeCount);

                if (GameData.money >= useMoney) {
                    int equipNum = shopStore[tradeIndex][0];

                    // One piece is added per unit, each with the rank held in game.shopEquipRank.
                    for (int i = 0; i < tradeCount; i++) {
                        GameData.addEquipToBag(equipNum, SceneCanvas.self.game.shopEquipRank);
                    }
                    GameData.money -= useMoney;
                    tradeCount = 1;
                    SceneCanvas.self.showAlert("购买成功", true);
                    // Buying leaves shopStore and the list as they were. The bag count in the note
                    // is read again on the next paint.
                    return;
                }
            }
        }
    }

    /** 出售 */
    public void sell() {

        if (shopStore != null) {

            if (tradeType == TRADE_SELLITEM) {
                // Proceeds are unit price times count. Goods are removed by their stored number,
                // so a material keeps its quality digit.
                int sellMoney = (shopStore[tradeIndex][1] * tradeCount);

                if (shopStore[tradeIndex][3] == TRADE_BUYITEM) {
                    int itemNum = shopStore[tradeIndex][0];
                    GameData.removeItem(itemNum, tradeCount);
                } else if (shopStore[tradeIndex][3] == 2) {
                    int itemNum = shopStore[tradeIndex][0];
                    GameData.removeStuff(itemNum, tradeCount);
                }

                GameData.money += sellMoney;
                tradeCount = 1;
                // Rows are rebuilt from the updated bag, so an entry that is sold out drops out.
                // initTradePan below then rebuilds the list.
                initShopData();
                SceneCanvas.self.showAlert("物品已卖出", true);
            } else if (tradeType == TRADE_SELLEQUIP) {
                int sellMoney = (shopStore[tradeIndex][1] * tradeCount);

                int equipNum = shopStore[tradeIndex][0];
                int removeIndex = -1;
                short equipNumberIndex = Equip.getEqNumberIndex(equipNum);

                if (equipNumberIndex >= 0) {

                    // The bag group is chosen by the equipment's position value minus one. That
                    // group is searched for the piece whose id is in column 3.
                    for (int i = 0; GameData.realEquipInBag != null &&
                            GameData.realEquipInBag[(Equip.eqPosArr[equipNumberIndex] - 1)] !=
                            null && i <
                            GameData.realEquipInBag[(Equip.eqPosArr[equipNumberIndex] - 1)].length;
                            i++) {

                        if (GameData.realEquipInBag[(Equip.eqPosArr[equipNumberIndex] - 1)][i].id ==
                                shopStore[tradeIndex][3]) {
                            removeIndex = i;
                            break;
                        }
                    }
                    GameData.realEquipInBag[(Equip.eqPosArr[equipNumberIndex] - 1)] =
                            GameData.removeOneFromEquipArr(GameData.realEquipInBag[(Equip.eqPosArr[
                            equipNumberIndex] - 1)], removeIndex);
                    GameData.money += sellMoney;
                    SceneCanvas.self.showAlert("装备已卖出", true);
                }
                tradeCount = 1;
                initShopData();
            }
        }
        // Runs for every mode, including when shopStore is null.
        initTradePan();

        if (tradePans.getSize() > 0) {
            tradePans.selectedIndex = 0;

            // Clamps tradeIndex to the last row when the list shrank. With 5 rows and index 5, it
            // becomes 4, and the list's selection ends up equal to tradeIndex.
            if (tradeIndex >= tradePans.getSize()) {
                tradeIndex = (short) (tradePans.getSize() - 1);
            } else {
                tradePans.selectedIndex = tradeIndex;
            }
            tradePans.selectedIndex = tradeIndex;
        }
    }

    /** 关闭商店并返回场景，返回值为是否已关闭 */
    private boolean close() {

        // Dropping the game's reference ends the shop screen. NPC walking then restarts and the
        // previous scene returns.
        SceneCanvas.self.game.shop = null;
        SceneCanvas.self.game.startAllNpcAutoWalk();
        SceneCanvas.self.game.returnScene();
        if (Config.isClearPool) {
            Pool.clearAll();
        }

        // Always reports success; the right-soft-key handler relies on this to advance the script.
        return true;
    }
}
