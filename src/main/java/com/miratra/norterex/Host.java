package com.miratra.norterex;

// P21SKELETON
public interface Host {
}
