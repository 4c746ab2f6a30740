/*
 * The game's screen and main loop: a background thread calls tick every 50 ms and then repaint,
 * and tick either advances the open popup, opens the title or realm menu, advances the dialogue,
 * or runs one frame of play. Menus built by openMenu hold Choice entries that route back into
 * choose with a menu code and row index, which leads from title to realm, area and layer menus and
 * finally to enterStage. During play, updatePlay moves the hero, NPC, enemies and map entities
 * against the tile map, resolves hits both ways, collects drops and leaves the stage when the hero
 * touches an exit entity. The key handlers, tick and paint are all synchronized on the canvas, so
 * they never run at the same time over the shared hero, menu and stage state.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * The screen that runs the game: a thread ticks every 50 ms through the title, the world menus,
 * the stage the hero plays in and the dialogue, and one MenuPanel serves every menu.
 */
public final class GameCanvas extends Canvas implements Runnable, WorldData, GameData {
    /**
     * Values of screen; tick, keyPressed, keyReleased and paint branch on them.
     */
    public static final int TITLE = 0;
    public static final int WORLD = 1;
    public static final int PLAY = 2;
    public static final int TALK = 3;
    /**
     * Menu codes that a Choice carries back into choose, so one switch can tell which menu a row
     * index came from.
     */
    private static final int TITLE_MENU = 0;
    private static final int REALM_MENU = 1;
    private static final int AREA_MENU = 2;
    private static final int LAYER_MENU = 3;
    private static final int PAUSE_MENU = 4;
    private static final int BAG_MENU = 5;
    private static final int ATTRIBUTE_MENU = 6;
    private static final int AMOUNT_MENU = 7;
    /**
     * Raw key code taken as the pause key during play; keyReleased ignores it.
     */
    private static final int LEFT_SOFT_KEY = -6;
    /**
     * Indexed by the first entry of talk.speakerIds for the current section.
     */
    private static final String[] speakerNames = {"长老", "勇者"};

    /** Closes the menu it is chosen in. */
    public static final Actor CLOSE = new Actor() {
        public void apply(MenuPanel menuPanel, GameCanvas gameCanvas) {
            // Only marks the menu finished; tick drops popupMenu after its next update.
            menuPanel.finished = true;
        }
    };

    public AppMIDlet midlet;
    public Display display;
    public int screenWidth;
    public int screenHeight;
    public int screen = TITLE;
    /**
     * The one panel every menu and message uses, null when nothing is open; while it is set, play
     * does not advance and keyPressed sends every key to it.
     */
    public MenuPanel popupMenu;
    public Image selectIcon;
    public Image tileSheet;
    // drop icons by rewardRows image slot; the last slot stays null so the board draws numbers
    public Image[] images = new Image[4];
    // the bag: {item id or -1, variant, level}
    public int[][] itemSlots = new int[8][];
    /**
     * Maps each row of the bag menu to its itemSlots index; filled by openBag.
     */
    public int[] bagSlots;
    /**
     * itemSlots index of the item picked in the bag, read by performReinforce.
     */
    public int slotIndex;
    public int coins;
    public MidiPlayer midiPlayer = new MidiPlayer();
    public TileMap tileMap;
    public Monster hero;
    public Npc npc;
    /**
     * ownerId of each enemy is its position here plus one at the time it was added.
     */
    public Vector enemies = new Vector();
    /**
     * SpriteActors from map markers 3 and up; one whose kind is 0 ends the stage when the hero
     * touches it.
     */
    public Vector entities = new Vector();
    public ItemEffectBoard board = new ItemEffectBoard();
    public DustEffect dust = new DustEffect();
    public ParticleField weather;
    public SlideLabel[] labels;
    /**
     * Counts down from 60 after a stage starts; the stage-name labels animate and are drawn only
     * while it is above zero.
     */
    public int labelTicks;
    public TextScroller talk;
    public int realm;
    public int area;
    public int layer;
    /**
     * Set on press and both cleared together on release or when the pause menu opens; updatePlay
     * checks left first, so left wins if both are set.
     */
    public boolean leftHeld;
    public boolean rightHeld;

    public GameCanvas(AppMIDlet midlet, Display display) {
        this.midlet = midlet;
        this.display = display;
        // Full-screen mode is set before the size is read, so screenWidth and screenHeight cover
        // the whole display.
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        selectIcon = GameUtil.loadImage("/select.png");
        tileSheet = GameUtil.loadImage("/map/tiles.png");
        // Stops one short of the end, leaving the last image slot null as noted above.
        for (int i = 0; i < images.length - 1; i++) {
            images[i] = GameUtil.loadImage("/item/" + i + ".png");
        }
        // A first entry of -1 marks a free slot; openBag skips such slots and pickUp fills the
        // first one.
        for (int i = 0; i < itemSlots.length; i++) {
            itemSlots[i] = new int[]{-1, 0, 0};
        }
        // The title is set up before the thread starts, so the first tick already sees TITLE.
        toTitle();
        new Thread(this).start();
    }

    public void run() {
        while (true) {
            long start = System.currentTimeMillis();
            tick();
            repaint();
            // The sleep makes up the rest of 50 ms: a frame of 30 ms sleeps 20, while one of 60 ms
            // gives -10 and sleeps 1 ms, so slow frames stretch the loop rather than skip ticks.
            long wait = 50 - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 1 ? wait : 1);
            } catch (InterruptedException e) {
                // An interrupt ends the loop and with it the game's ticking.
                return;
            }
        }
    }

    public synchronized void tick() {
        // The menu is updated first and dropped once finished, so the branches below already see
        // null in this same tick.
        if (popupMenu != null) {
            popupMenu.update();
            if (popupMenu.finished) {
                popupMenu = null;
            }
        }
        // The title and realm menus are reopened on any tick without a popup, which is how they
        // come back after a message or sub-menu closes.
        if (popupMenu == null && screen == TITLE) {
            openMenu(0, new String[]{"开始游戏", "退出游戏"}, TITLE_MENU);
        } else if (popupMenu == null && screen == WORLD) {
            openMenu(0, realmNames, REALM_MENU);
        } else if (screen == TALK && talk.advance()) {
            talk = null;
            screen = PLAY;
        } else if (screen == PLAY && popupMenu == null) {
            updatePlay();
        }
    }

    private void toTitle() {
        screen = TITLE;
        popupMenu = null;
        // Stops whatever stage track is playing before starting track 0.
        midiPlayer.stop();
        midiPlayer.play(0, -1);
    }

    private void openMenu(int mode, String[] lines, int code) {
        // One Choice per line, each holding the menu code and its row, so choose receives both.
        Actor[] actions = new Actor[lines.length];
        for (int i = 0; i < actions.length; i++) {
            actions[i] = new Choice(code, i);
        }
        // An open panel is reused and set up again, so a menu opened from a choice takes the place
        // of the one it was chosen in.
        if (popupMenu == null) {
            popupMenu = new MenuPanel();
        }
        popupMenu.setup(mode, 0, lines, actions, this);
    }

    /**
     * One entry of a menu built by openMenu: it hands its menu and its index to choose.
     */
    private static final class Choice implements Actor {
        private final int code;
        private final int index;

        Choice(int code, int index) {
            this.code = code;
            this.index = index;
        }

        public void apply(MenuPanel menuPanel, GameCanvas gameCanvas) {
            gameCanvas.choose(menuPanel, code, index);
        }
    }

    private void choose(MenuPanel menu, int code, int index) {
        // The chosen menu is marked finished before any branch below sets up a new menu or message
        // on the panel.
        menu.finished = true;
        switch (code) {
            case TITLE_MENU:
                if (index == 0) {
                    // A hero is made only when none exists; going back to the title through the
                    // pause menu keeps it, and only a death in updatePlay clears it.
                    if (hero == null) {
                        newHero();
                    }
                    screen = WORLD;
                } else {
                    try {
                        midlet.destroyApp(true);
                    } catch (MIDletStateChangeException e) {
                    }
                }
                break;
            case REALM_MENU:
                // A realm below its level threshold shows a message instead of the area menu.
                if (hero.level < thresholds[index]) {
                    showMessage(this, new String[]{"等级达到" + thresholds[index] + "级才能进入" + realmNames[index] + "！", "返回"}, 2, 0);
                } else {
                    realm = index;
                    // Only the first layerCounts[index] area names are offered.
                    String[] areas = new String[layerCounts[index]];
                    System.arraycopy(areaNames[index], 0, areas, 0, areas.length);
                    openMenu(0, areas, AREA_MENU);
                }
                break;
            case AREA_MENU:
                area = index;
                // Every area offers the same layer list.
                openMenu(0, layerNames, LAYER_MENU);
                break;
            case LAYER_MENU:
                enterStage(realm, area, index);
                break;
            case PAUSE_MENU:
                // Row 0 does nothing more than close the pause menu, which resumes play.
                if (index == 1) {
                    openBag();
                } else if (index == 2) {
                    openMenu(2, new String[]{"剩余点数 " + hero.statPoints,
                            ConfigTable.kindNames[0] + " " + hero.strength, ConfigTable.kindNames[1] + " " + hero.vitality,
                            ConfigTable.kindNames[2] + " " + hero.agility, ConfigTable.kindNames[3] + " " + hero.intellect}, ATTRIBUTE_MENU);
                } else if (index == 3) {
                    // The upgrade action is applied at once to the pause menu.
                    new UpgradeMenuAction(this).apply(menu, this);
                } else if (index == 4) {
                    toTitle();
                }
                break;
            case BAG_MENU:
                // Turns the bag row into the itemSlots index, e.g. with items in slots 2 and 5,
                // row 1 selects slot 5.
                slotIndex = bagSlots[index];
                popupMenu.setup(1, 0, new String[]{describe(itemSlots[slotIndex]), "强化", "返回"},
                        new Actor[]{new ReinforceMenuAction(this), CLOSE}, this);
                break;
            case ATTRIBUTE_MENU:
                if (hero.statPoints <= 0) {
                    showMessage(this, new String[]{"没有可分配的属性点！", "返回"}, 2, 0);
                } else {
                    // The attribute row rides along in the Choice, so AMOUNT_MENU knows which
                    // bonus to raise with the amount chosen here.
                    popupMenu.setup(3, 0, new String[]{"", "确定", "取消"}, new Actor[]{new Choice(AMOUNT_MENU, index), CLOSE}, this);
                    popupMenu.setValue(1, 1, hero.statPoints);
                }
                break;
            case AMOUNT_MENU:
                // Only the chosen slot of bonus gets the amount and the rest stay 0, so addBonus
                // raises a single attribute.
                int[] bonus = new int[4];
                bonus[index] = menu.value;
                hero.addBonus(bonus[0], bonus[1], bonus[2], bonus[3]);
                // The attribute's bonus is read after adding; it and the bonus plus remaining
                // points go to the board.
                int spent = new int[]{hero.bonusStrength, hero.bonusVitality, hero.bonusAgility, hero.bonusIntellect}[index];
                board.addLabel(-7, index, spent, spent + hero.statPoints, hero);
                break;
        }
    }

    private void openBag() {
        Vector names = new Vector();
        // Sized for every slot, but only the first names.size() entries are filled and read.
        bagSlots = new int[itemSlots.length];
        for (int i = 0; i < itemSlots.length; i++) {
            if (itemSlots[i][0] != -1) {
                bagSlots[names.size()] = i;
                names.addElement(itemName(itemSlots[i][0]) + " +" + itemSlots[i][2]);
            }
        }
        // With no item in any slot a message appears and no menu opens.
        if (names.size() == 0) {
            showMessage(this, new String[]{"包裹是空的！", "返回"}, 2, 0);
            return;
        }
        String[] lines = new String[names.size()];
        names.copyInto(lines);
        openMenu(0, lines, BAG_MENU);
    }

    private static String itemName(int itemId) {
        int row = indexOf(itemId);
        // The reward row gives the rewardTexts group and entry, and the first string of that entry
        // is the name.
        return rewardTexts[rewardRows[row][2]][rewardRows[row][1]][0];
    }

    private static String describe(int[] slot) {
        StringBuffer text = new StringBuffer(itemName(slot[0])).append(" +").append(slot[2]);
        int[] item = itemTable[itemTypeOf(slot[0])];
        // Only items whose itemTable row has 1 in column 2 list attack and defense; each level
        // adds a tenth of the base, rounded down, e.g. base 25 at level 3 gives 25 + 75 / 10 = 32.
        if (item[2] == 1) {
            int[] stats = equipStats[item[1]];
            text.append("|攻击 +").append(stats[5] + stats[5] * slot[2] / 10);
            text.append("|防御 +").append(stats[6] + stats[6] * slot[2] / 10);
        }
        return text.toString();
    }

    private void newHero() {
        hero = new Monster(0);
        // Upgrade levels and effect sprites come first, then level 1 stats and equipment.
        hero.setUpgradeLevels(new int[][]{{1, 0, 0}, {0, 0, 0}, {0, 0, 0}, {1}, {1}, {1}});
        hero.loadEffectSprites();
        hero.recalcStatsForLevel(1);
        hero.setDoubleJumpEnabled(true);
        equip();
        // HP and MP are filled last, after stats and equipment are applied.
        hero.setHp(hero.maxHpValue);
        hero.setMp(hero.maxMpValue);
    }

    private void equip() {
        hero.applyEquipment(itemSlots);
        // Speed is set from getBaseSpeed after every equipment change.
        hero.moveSpeed = hero.getBaseSpeed();
    }

    public void enterStage(int realmIndex, int areaIndex, int layerIndex) {
        realm = realmIndex;
        area = areaIndex;
        layer = layerIndex;
        screen = PLAY;
        new MapEffect().clear();
        // Tiles are 16 pixels; a spot col * 16 + 8, (row + 1) * 16 is the middle of the tile's
        // bottom edge, e.g. column 3, row 5 gives 56, 96.
        tileMap = new TileMap(screenWidth, screenHeight, 16);
        tileMap.load("/map/" + offsetTable[realm][0] + ".map", tileSheet, false);
        hero.setPosition(offsetTable[realm][1] * 16 + 8, (offsetTable[realm][2] + 1) * 16);
        hero.setState(0);
        enemies.removeAllElements();
        entities.removeAllElements();
        npc = null;
        // The stage number picks the spawnTable and rangeTable rows for this layer.
        int stage = stageData[realm][area][layer][0];
        int[][] markers = tileMap.collectSpecialTiles();
        int spawned = 0;
        for (int i = 0; i < markers.length; i++) {
            int col = markers[i][1];
            int row = markers[i][2];
            int x = col * 16 + 8;
            int y = (row + 1) * 16;
            // Each marker 0 takes the next spawnTable entry in map order; markers past the table's
            // length spawn nothing.
            if (markers[i][0] == 0 && spawned < spawnTable[stage].length) {
                addEnemy(spawnTable[stage][spawned][0], spawnTable[stage][spawned][1], col, row, stage);
                spawned++;
            } else if (markers[i][0] == 1 && layer == layerNames.length - 1) {
                addEnemy(bossIds[realm][0], 10, col, row, stage);
            } else if (markers[i][0] == 2) {
                // An NPC is built for each marker 2, and the last one found replaces any earlier
                // one.
                npc = new Npc();
                npc.loadKind(0);
                npc.recalcStatsForLevel(1);
                npc.setHp(npc.maxHpValue);
                npc.setPosition(x, y);
            } else if (markers[i][0] >= 3) {
                entities.addElement(new SpriteActor(markers[i][0] - 3, x, y));
            }
        }
        midiPlayer.stop();
        midiPlayer.play(2 + realm, -1);
        // color[2] goes to the weather here and color[0] becomes the background in paintStage.
        int[] color = colorTable[realm][layer];
        weather = new ParticleField(color[2], 0, 0, screenWidth, screenHeight, 12);
        String[] names = {realmNames[realm], areaNames[realm][area], layerNames[layer]};
        labels = new SlideLabel[names.length];
        for (int i = 0; i < names.length; i++) {
            labels[i] = new SlideLabel();
            // Each label is centered across the screen, the three stacked 20 pixels apart from y
            // 40.
            labels[i].setup(SlideLabel.IN, names[i], (screenWidth - Fonts.font.stringWidth(names[i])) >> 1,
                    40 + i * 20, screenWidth, 0, Fonts.font, 0xFFFFFF, 0);
        }
        labelTicks = 60;
        // The camera is moved last, so the stage opens centered on the hero.
        follow();
    }

    private void addEnemy(int kind, int rank, int col, int row, int stage) {
        BattleUnit enemy;
        // The unit's category picks the class; any value other than 0, 1 or 2 makes a Sprite.
        switch (BattleUnit.getKindOf(kind)) {
            case 0:
                enemy = new ChaseEnemy(kind);
                break;
            case 1:
                enemy = new ChasingSprite(kind);
                break;
            case 2:
                enemy = new IdleSprite(kind);
                break;
            default:
                enemy = new Sprite(kind);
        }
        // The enemy's level is drawn at random from the stage's range before stats and HP are
        // filled.
        enemy.level = GameUtil.range(rangeTable[stage][0], rangeTable[stage][1]);
        enemy.setRank(rank);
        enemy.loadEffectSprites();
        enemy.setHp(enemy.maxHpValue);
        enemy.setMp(enemy.maxMpValue);
        enemy.setAnchor(col * 16 + 8, (row + 1) * 16);
        // The patrol bounds are the clamped left and right tile columns, turned into tile middles.
        enemy.setMoveTarget(tileMap.clampLeft(col, row) * 16 + 8, tileMap.clampRight(col, row) * 16 + 8, 24);
        enemy.ownerId = enemies.size() + 1;
        enemies.addElement(enemy);
    }

    /**
     * Knockback sets its step first; then the flags that updateHorizontal and updateVertical read
     * come from the tiles around the unit's feet, body and head, and the unit updates. A landing
     * snaps the feet onto the tile.
     */
    private void step(BattleUnit unit) {
        unit.updateKnockback();
        int col = unit.targetX / 16;
        // A unit counts as moving whenever its target x differs from its x.
        unit.moving = unit.targetX != unit.posX;
        unit.leftOpen = true;
        // Every tile row the body spans is checked at the target column, e.g. feet at 96 with a
        // 32-pixel box checks rows 4 and 5.
        for (int row = (unit.posY - unit.hurtBoxHeight) / 16; row <= (unit.posY - 1) / 16; row++) {
            unit.leftOpen = unit.leftOpen && tileMap.isOpen(col, row);
        }
        // The same result serves both sides.
        unit.rightOpen = unit.leftOpen;
        col = unit.posX / 16;
        // Checks the tile the head would reach at the current jump step; steps are negative, so
        // this looks above the head.
        unit.roomAbove = tileMap.isOpen(col, (unit.posY - unit.hurtBoxHeight + ConfigTable.jumpSteps[unit.jumpIndex]) / 16);
        // With jumpPhase 1 no floor check runs and the unit keeps going.
        unit.roomBelow = unit.jumpPhase != 1;
        unit.fallsOffEdges = true;
        // Scans from the feet down by the size of the current step, e.g. feet at 100 and step -8
        // check row 6 only; the first solid row snaps the feet to its top.
        for (int row = unit.posY / 16; unit.roomBelow && row <= (unit.posY - ConfigTable.jumpSteps[unit.jumpIndex]) / 16; row++) {
            if (!tileMap.isOpen(col, row)) {
                unit.roomBelow = false;
                unit.posY = row * 16;
            }
        }
        unit.update();
    }

    private void follow() {
        // The map is asked to scroll toward the hero in each of the four directions every time.
        for (int direction = 1; direction <= 4; direction++) {
            tileMap.scroll(direction, hero.posX, hero.posY, -1);
        }
    }

    private void updatePlay() {
        if (leftHeld) {
            hero.onLeftPress();
        } else if (rightHeld) {
            hero.onRightPress();
        }
        hero.updateCooldowns(System.currentTimeMillis());
        // The state before the step is kept so that entering state 4 or 16, or leaving state 3,
        // can start the matching dust.
        int before = hero.state;
        step(hero);
        if (before != hero.state && (hero.state == 4 || hero.state == 16 || before == 3)) {
            dust.start(hero.state == 4 ? DustEffect.KIND_BIG : hero.state == 16 ? DustEffect.KIND_ROLLER : DustEffect.KIND_SMALL, hero.posX, hero.posY);
        }
        follow();
        // Offsets are read after the camera moves, so every unit is placed with this tick's view.
        int offsetX = tileMap.offsetX;
        int offsetY = tileMap.offsetY;
        hero.updatePosition(offsetX, offsetY);
        if (npc != null) {
            step(npc);
            npc.updatePosition(offsetX, offsetY);
        }
        for (int i = 0; i < enemies.size(); i++) {
            BattleUnit enemy = (BattleUnit) enemies.elementAt(i);
            // Only living enemies within the hero's horizontal reach think; all of them are still
            // stepped and placed.
            if (!enemy.dead && GameUtil.abs(enemy.posX - hero.posX) <= hero.getMaxRange()) {
                enemy.updateAi(hero);
            }
            step(enemy);
            enemy.updatePosition(offsetX, offsetY);
            enemy.reviveIfReady();
            // The hero's hit on the enemy is tried before the enemy's hit on the hero, each once
            // per enemy per tick.
            if (!enemy.dead && hero.tryApplyHit(enemy)) {
                hit(hero, enemy);
            }
            if (!enemy.dead && (enemy.tryApplyHit(hero) || hero.isTargetable(enemy))) {
                hit(enemy, hero);
            }
        }
        for (int i = 0; i < entities.size(); i++) {
            SpriteActor entity = (SpriteActor) entities.elementAt(i);
            entity.update();
            entity.moveTo(offsetX, offsetY);
            // Touching an exit entity leaves the stage and returns at once, skipping the rest of
            // this tick.
            if (entity.kind == 0 && entity.collidesWith(hero.sprite)) {
                leaveStage();
                return;
            }
        }
        MapEffect.updateAll(this);
        MapEffect[] found = MapEffect.findAt(hero);
        // findAt may return null, which counts as nothing found.
        for (int i = 0; found != null && i < found.length; i++) {
            pickUp(found[i]);
        }
        board.update();
        weather.update();
        if (dust.active) {
            dust.tick();
            dust.moveTo(offsetX, offsetY);
        }
        // The count only falls while above zero, and labels animate on ticks where it is still
        // above zero afterwards.
        if (labelTicks > 0 && --labelTicks > 0) {
            for (int i = 0; i < labels.length; i++) {
                labels[i].animate();
            }
        }
        // After more than 40 ticks dead the hero is discarded, so the next start from the title
        // builds a new one.
        if (hero.dead && hero.deadTicks > 40) {
            hero = null;
            new MapEffect().clear();
            toTitle();
        }
    }

    /**
     * A dodge, or damage with the attacker's knockback; a killed enemy pays its rewards.
     */
    private void hit(BattleUnit attacker, BattleUnit target) {
        // A roll of 0..99 at or above the hit rate misses, e.g. a rate of 80 misses on 80..99, one
        // time in five.
        if (GameUtil.range(0, 99) >= attacker.calcHitRate(target)) {
            board.addMessage(-1, 0, target);
            return;
        }
        int damage = attacker.rollDamage(target);
        // The last image slot is null, so the board shows the damage as a number.
        board.addMessage(images.length - 1, damage, target);
        target.takeDamage(damage, attacker.getKnockback(), 0, attacker);
        if (target != hero) {
            target.markHit(hero.posX, hero.posY);
            if (target.dead) {
                int level = hero.level;
                int exp = hero.calcExpReward(target);
                hero.addExp(exp);
                board.addMessage(-3, exp, hero);
                if (hero.level > level) {
                    board.addMessage(-2, 0, hero);
                }
                // Coins are five per enemy level, e.g. 35 for a level 7 enemy.
                int gain = target.level * 5;
                coins += gain;
                board.addMessage(-4, gain, hero);
                // Any reward row is equally likely to drop.
                int[] reward = rewardRows[GameUtil.range(0, rewardRows.length - 1)];
                MapEffect.spawn(target, reward[0], reward[1], 0, this);
            }
        }
    }

    private void pickUp(MapEffect drop) {
        // Only drops in phase 2 can be picked up.
        if (drop.phase != 2) {
            return;
        }
        for (int i = 0; i < itemSlots.length; i++) {
            if (itemSlots[i][0] == -1) {
                itemSlots[i] = new int[]{drop.type, drop.variant, drop.level};
                MapEffect.remove(drop);
                board.addMessage(-9, drop.type, hero);
                equip();
                return;
            }
        }
        // With every slot taken a message appears and the drop stays on the map.
        board.addMessage(-5, 0, hero);
    }

    private void leaveStage() {
        new MapEffect().clear();
        // The next layer is entered until the last one, after which the realm menu returns.
        if (layer < layerNames.length - 1) {
            enterStage(realm, area, layer + 1);
        } else {
            midiPlayer.stop();
            screen = WORLD;
        }
    }

    protected synchronized void keyPressed(int keyCode) {
        // While a popup is open it gets every key and play ignores them.
        if (popupMenu != null) {
            int action = getGameAction(keyCode);
            if (action == UP) {
                popupMenu.selectPrevious();
            } else if (action == DOWN) {
                popupMenu.selectNext();
            } else if (action == LEFT) {
                popupMenu.decrease();
            } else if (action == RIGHT) {
                popupMenu.increase();
            } else if (action == FIRE) {
                popupMenu.activate();
            }
            return;
        }
        // Fire during dialogue skips ahead; the screen check below then returns, since the screen
        // is not PLAY.
        if (screen == TALK && getGameAction(keyCode) == FIRE) {
            talk.skip();
        }
        if (screen != PLAY) {
            return;
        }
        if (keyCode == LEFT_SOFT_KEY) {
            leftHeld = false;
            rightHeld = false;
            openMenu(0, new String[]{"继续游戏", "物品", "属性", "升级", "返回标题"}, PAUSE_MENU);
        } else if (keyCode >= KEY_NUM1 && keyCode <= KEY_NUM3) {
            int result = hero.trySkill(keyCode - KEY_NUM1);
            if (result == 4) {
                board.addMessage(-8, 0, hero);
            } else if (result == 5) {
                board.addMessage(-6, 0, hero);
            }
        } else {
            int action = getGameAction(keyCode);
            if (action == LEFT) {
                leftHeld = true;
            } else if (action == RIGHT) {
                rightHeld = true;
            } else if (action == UP) {
                hero.onJumpPress();
            } else if (action == DOWN) {
                hero.onGuardPress();
            } else if (action == FIRE) {
                // Fire next to the NPC, within 32 pixels across and under 16 up or down, opens its
                // dialogue instead of attacking.
                if (npc != null && GameUtil.abs(npc.posX - hero.posX) <= 32 && GameUtil.abs(npc.posY - hero.posY) < 16) {
                    talk = new TextScroller("/text/npc_" + npc.unitKind + ".txt", Fonts.font, 8, screenHeight - 44,
                            screenWidth - 16, (Fonts.font.getHeight() + 2) * 2, Fonts.font.getHeight() + 2);
                    screen = TALK;
                } else {
                    int before = hero.state;
                    hero.onAttackPress();
                    // MP for the special is charged only when this press moves the hero into state
                    // 12 from another state.
                    if (before != 12 && hero.state == 12) {
                        hero.setMp(hero.mp - hero.getSpecialCost());
                    }
                }
            }
        }
    }

    protected synchronized void keyReleased(int keyCode) {
        if (screen != PLAY || keyCode == LEFT_SOFT_KEY) {
            return;
        }
        int action = getGameAction(keyCode);
        // Releasing either direction clears both, so the hero stops even if the other is still
        // down.
        if (action == LEFT || action == RIGHT) {
            leftHeld = false;
            rightHeld = false;
            hero.idleOrWalk();
        }
    }

    protected synchronized void paint(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0x000000);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // The stage is drawn beneath the dialogue box and the menu, and also during dialogue.
        if ((screen == PLAY || screen == TALK) && tileMap != null && hero != null) {
            paintStage(g);
        }
        if (talk != null) {
            g.setClip(0, 0, screenWidth, screenHeight);
            g.setColor(0x000040);
            g.fillRect(4, talk.y - 4, screenWidth - 8, talk.height + 8);
            // Side 0 puts the speaker's name on the left, any other value on the right.
            int side = talk.speakerIds[talk.sectionIndex][1];
            GameUtil.drawTintedText(g, Fonts.font, speakerNames[talk.speakerIds[talk.sectionIndex][0]], 0xFFFF00,
                    side == 0 ? 8 : screenWidth - 8, talk.y - 6, Graphics.BOTTOM | (side == 0 ? Graphics.LEFT : Graphics.RIGHT), 0);
            talk.paint(g, 0xFFFFFF, 0x000000);
        }
        if (popupMenu != null) {
            popupMenu.paint(g, selectIcon, screenWidth, screenHeight);
        }
    }

    private void paintStage(Graphics g) {
        // Draw order puts the background and tiles first, then entities, the NPC and enemies, with
        // the hero drawn above them all.
        g.setColor(colorTable[realm][layer][0]);
        g.fillRect(0, 0, screenWidth, screenHeight);
        tileMap.draw(g, 0, 0);
        for (int i = 0; i < entities.size(); i++) {
            ((SpriteActor) entities.elementAt(i)).paint(g);
        }
        if (npc != null) {
            npc.drawUnit(g);
        }
        for (int i = 0; i < enemies.size(); i++) {
            ((BattleUnit) enemies.elementAt(i)).drawUnit(g);
        }
        hero.drawUnit(g);
        // The clip is reset after units and the board are drawn, so effects, labels and the status
        // line use the whole screen.
        g.setClip(0, 0, screenWidth, screenHeight);
        MapEffect.drawAll(g);
        dust.render(g);
        weather.draw(g, null);
        board.draw(g, images, tileMap.offsetX, tileMap.offsetY);
        g.setClip(0, 0, screenWidth, screenHeight);
        for (int i = 0; labelTicks > 0 && i < labels.length; i++) {
            labels[i].paint(g);
        }
        g.setClip(0, 0, screenWidth, screenHeight);
        GameUtil.drawTintedText(g, Fonts.font, "Lv" + hero.level + " HP" + hero.hp + "/" + hero.maxHpValue + " MP" + hero.mp
                + "/" + hero.maxMpValue + " 金币" + coins, 0xFFFFFF, 2, 2, Graphics.LEFT | Graphics.TOP, 0);
    }

    /** The itemTable row of an item id, or -1. */
    public static int itemTypeOf(int itemId) {
        for (int i = 0; i < itemTable.length; i++) {
            if (itemTable[i][0] == itemId) {
                return i;
            }
        }
        return -1;
    }

    /** The rewardRows row of a reward id, or -1. */
    public static int indexOf(int rewardId) {
        for (int i = 0; i < rewardRows.length; i++) {
            if (rewardRows[i][0] == rewardId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A popup of lines; whichever entry is chosen, the last included, closes it.
     */
    public static void showMessage(GameCanvas game, String[] lines, int mode, int align) {
        Actor[] actions = new Actor[lines.length];
        for (int i = 0; i < actions.length; i++) {
            actions[i] = CLOSE;
        }
        if (game.popupMenu == null) {
            game.popupMenu = new MenuPanel();
        }
        game.popupMenu.setup(mode, align, lines, actions, game);
    }

    private static int reinforceCost(int level) {
        // Each level costs 100 more, e.g. level 0 to 1 costs 100 and 8 to 9 costs 900.
        return (level + 1) * 100;
    }

    /**
     * Raises the selected item one level for coins: 0 done, 1 when the coins fall short or the
     * item is at the top level (9).
     */
    public static int performReinforce(GameCanvas game) {
        int[] slot = game.itemSlots[game.slotIndex];
        int cost = reinforceCost(slot[2]);
        if (slot[2] >= 9 || game.coins < cost) {
            return 1;
        }
        game.coins -= cost;
        slot[2]++;
        // Equipment is reapplied so the hero's stats follow the new level.
        game.equip();
        return 0;
    }

    public static String reinforcePrompt(GameCanvas game, int[][] slots, int index) {
        // Shows the next level and its cost beside the coins held.
        return "将" + itemName(slots[index][0]) + "强化到+" + (slots[index][2] + 1) + "|需要" + reinforceCost(slots[index][2])
                + "金币，现有" + game.coins + "金币";
    }

    public static String upgradePrompt(GameCanvas game) {
        return "发送一条短信即可提升一级|当前等级 " + game.hero.level;
    }

    /**
     * Pays through SmsSender; paid, the hero gains a level, otherwise a message says so.
     */
    public static void performUpgrade(GameCanvas game) {
        // A return of 0 from pay counts as paid.
        if (new SmsSender().pay((byte) 2) == 0) {
            game.hero.levelUp();
            game.board.addMessage(-2, 0, game.hero);
        } else {
            showMessage(game, new String[]{"支付未成功，等级没有提升！", "返回"}, 2, 0);
        }
    }
}
