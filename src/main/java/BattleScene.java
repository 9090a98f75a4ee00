/*
 * A whole battle, state 46 of the canvas.
 */
import javax.microedition.lcdui.Graphics;

public final class BattleScene {

    boolean won;

    BattleScene(GameCanvas canvas, int[] heroIds, int[][] enemies, boolean dataLoaded) {
    }

    void init(HeroData game, int heroCount, int enemyCount) {
    }

    void loadHeroes() {
    }

    void loadEnemies() {
    }

    void layoutUnits() {
    }

    void start() {
    }

    void update() {
    }

    void draw(Graphics g) {
    }
}
