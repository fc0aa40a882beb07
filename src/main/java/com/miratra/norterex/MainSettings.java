package com.miratra.norterex;

// P21SKELETON
public class MainSettings {
}
