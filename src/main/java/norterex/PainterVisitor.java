/*
 * Callback receiving a painter with its row, x, y and height.
 */
package norterex;

interface PainterVisitor
{
	void iterate( Painter painter, int row, int x, int y, int height );
}
