/**
 * Menu action that closes the calling menu and opens the game's shared popup menu, which is
 * created on first use. The menu shows the prompt from GameCanvas.upgradePrompt and two choices:
 * one closes the popup and calls GameCanvas.performUpgrade, and the other only closes it. Unlike
 * the reinforce action, it makes no eligibility check before showing the prompt.
 */
public final class UpgradeMenuAction implements Actor {
    public final GameCanvas game;

    public UpgradeMenuAction(GameCanvas gameCanvas) {
        this.game = gameCanvas;
    }

    public final void apply(MenuPanel menuPanel, GameCanvas gameCanvas) {
        menuPanel.finished = true;
        Actor[] actions = new Actor[]{new Actor(){

            public final void apply(MenuPanel menuPanel, GameCanvas gameCanvas) {
                menuPanel.finished = true;
                GameCanvas.performUpgrade(UpgradeMenuAction.getGame(UpgradeMenuAction.this));
            }
        }, new Actor(){

            public final void apply(MenuPanel menuPanel, GameCanvas gameCanvas) {
                menuPanel.finished = true;
            }
        }};
        if (this.game.popupMenu == null) {
            this.game.popupMenu = new MenuPanel();
        }
        String string = GameCanvas.upgradePrompt(this.game);
        String[] stringArray = new String[]{string, "升级", "返回"};
        this.game.popupMenu.setup(1, -1, stringArray, actions, gameCanvas);
    }

    public static GameCanvas getGame(UpgradeMenuAction upgradeMenuAction) {
        return upgradeMenuAction.game;
    }
}
