/*
 * Names the four directions: left, right, up and down.
 */
package sina.mobile.tianqitonghd.ui.view;

enum Direction {
    LEFT,
    RIGHT,
    UP,
    DOWN
}
