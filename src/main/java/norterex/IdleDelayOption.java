/*
 * Integer setting for the idle delay in seconds, default 300, accepted under two alternate keys
 * and applied without a restart.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescI;

class IdleDelayOption extends com.miratra.q.core.prop.@QPropDescI(key = "backgroundTasks.idleDelay", def = 300, needsRestart = false, alternates = "backgroundTasks.idle-delay-seconds,backgroundTasks.idleDelaySeconds", desc = "The duration in seconds after which NorteRex will be considered idle and certain background tasks will be started.") IntProperty {}
