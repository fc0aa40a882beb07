package com.miratra.git.core.executable;

import com.miratra.q.core.prop.QPropDescS;
import com.miratra.q.core.prop.StringProp;

/**
 * The LANG passed to Git; "-" skips setting it.
 */
class LanguageProp extends @QPropDescS(key = "executable.language", needsRestart = false, desc = "By default, NorteRex will invoke Git with environment variable `LANG=C` set. " +
        "Use this system property to change the language passed to Git, for example: `en\\_EN.UTF-8`. To skip the `LANG` environment variable, set to `-`") StringProp {
}
