// Stand-in for React Native's WritableNativeArray: a plain Java list in place of the native one.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

public class WritableNativeArray implements WritableArray {
  private final List<Object> values = new ArrayList<>();

  @Override
  public int size() {
    return values.size();
  }

  @Override
  public ReadableMap getMap(int index) {
    return (ReadableMap) values.get(index);
  }

  @Override
  public ArrayList<Object> toArrayList() {
    ArrayList<Object> list = new ArrayList<>();
    for (Object value : values) {
      list.add(Arguments.toJava(value));
    }
    return list;
  }

  void add(Object value) {
    values.add(value);
  }

  /**
   * Stores any ReadableMap as given, unlike React Native, which rejects maps that are not its
   * native ones.
   */
  @Override
  public void pushMap(ReadableMap map) {
    values.add(map);
  }

  @Override
  public void pushString(String value) {
    values.add(value);
  }

  @Override
  public String toString() {
    return toArrayList().toString();
  }
}
