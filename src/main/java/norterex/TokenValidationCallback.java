/*
 * Task that runs the onValid action of the TokenValidationTask that created it, after the base
 * execute.
 */
package norterex;

class TokenValidationCallback extends AbstractTask
{
    final TokenValidationTask parent;

    TokenValidationCallback(TokenValidationTask parent)
    {
        this.parent = parent;
    }

    @Override
    public void execute()
    {
        super.execute();
        this.parent.onValid.run();
    }
}
