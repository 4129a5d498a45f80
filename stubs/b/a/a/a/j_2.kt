// Stand-in (stubs/): the scanner view's decode result, returned by g_2's t()/u().
package b.a.a.a

class j_2(val result: String?)
