/**
 * Menu action that opens a reinforce confirmation for the item in the game's current slot. It
 * first closes the calling menu, then looks up the item's row in GameData.itemTable; an item whose
 * column 2 is not 1 gets a cannot-reinforce message instead. Otherwise it builds two actions and
 * loads them with the prompt into the game's shared popup menu, which is created on first use. The
 * confirm action calls GameCanvas.performReinforce and shows a conditions-not-met message when
 * that returns 1. The cancel action only closes the popup.
 */
public final class ReinforceMenuAction implements Actor {
    public final GameCanvas game;

    public ReinforceMenuAction(GameCanvas gameCanvas) {
        this.game = gameCanvas;
    }

    public final void apply(MenuPanel menuPanel, GameCanvas gameCanvas) {
        menuPanel.finished = true;
        int row = GameCanvas.itemTypeOf(this.game.itemSlots[this.game.slotIndex][0]);
        if (GameData.itemTable[row][2] != 1) {
            String[] lines = new String[]{"该物品无法强化！", "返回"};
            GameCanvas.showMessage(this.game, lines, 2, 0);
            return;
        }
        Actor[] actions = new Actor[]{new Actor(){

            public final void apply(MenuPanel menuPanel, GameCanvas gameCanvas) {
                menuPanel.finished = true;
                int result = GameCanvas.performReinforce(ReinforceMenuAction.getGame(ReinforceMenuAction.this));
                if (result == 1) {
                    String[] stringArray = new String[]{"强化条件不满足，无法强化！", "返回"};
                    GameCanvas.showMessage(ReinforceMenuAction.getGame(ReinforceMenuAction.this), stringArray, 2, 0);
                }
            }
        }, new Actor(){

            public final void apply(MenuPanel menuPanel, GameCanvas gameCanvas) {
                menuPanel.finished = true;
            }
        }};
        if (this.game.popupMenu == null) {
            this.game.popupMenu = new MenuPanel();
        }
        String string = GameCanvas.reinforcePrompt(this.game, this.game.itemSlots, this.game.slotIndex);
        String[] stringArray = new String[]{string, "确认强化", "取消"};
        this.game.popupMenu.setup(1, -1, stringArray, actions, gameCanvas);
    }

    public static GameCanvas getGame(ReinforceMenuAction reinforceMenuAction) {
        return reinforceMenuAction.game;
    }
}
