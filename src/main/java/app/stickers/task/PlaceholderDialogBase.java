/*
 * Declares an empty subclass of b_2 that also implements j_2.a_2 and adds no members of its own.
 */
package app.stickers.task;

import b.b.b.b.a.b_2;
import b.b.b.b.a.q.j_2;

public class PlaceholderDialogBase extends b_2 implements j_2.a_2 {
}
