// Stand-in for the ads SDK's minified host interface (u.a.a.d.a), which can't be had here: the
// activity that hosts the ads implements it; it has no members the app uses.
package u.a.a.d;

public interface a
{
}
