/*
 * Declares what the scene needs from an object: drawing, camera rendering, type, position, depth
 * scale and a dead flag.
 */
package game;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public interface Entity {
    void draw(ArrayList list, float delta);

    void render(GL10 gl, Camera camera, float delta);

    byte getType();

    float getX();

    float getY();

    void updateScale();

    void kill();

    float getScale();

    boolean isDead();
}
