/*
 * Command-line check that an NxPrincipalImpl survives Java serialization: main writes it to a byte
 * array with serialize, reads it back with deserialize and prints both results.
 */
package com.caltarex.proxylet.auth.utils;

import com.caltarex.proxylet.ac.utils.NxPrincipalImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class PersistenceTest {

  protected static byte[] serialize(Object o) {
    byte[] bytes = null;
    ByteArrayOutputStream baos = null;
    ObjectOutputStream oos = null;
    try {
      baos = new ByteArrayOutputStream();
      oos = new ObjectOutputStream(baos);
      oos.writeObject(o);
      // The bytes are taken only after writeObject returns; on an IOException the error is printed
      // and null is returned instead.
      bytes = baos.toByteArray();
    }
    catch (IOException e) {
      System.out.println("Exception occured during serialization : ");
      e.printStackTrace();
    }
    return bytes;
  }

  protected static Object deserialize(byte[] bytes) {
    Object o = null;
    ByteArrayInputStream bais = null;
    ObjectInputStream ois = null;
    try {
      bais = new ByteArrayInputStream(bytes);
      ois = new ObjectInputStream(bais);
      // Returns null when reading fails or the stored class cannot be loaded, after printing the
      // error.
      o = ois.readObject();
    }
    catch (IOException e) {
      System.out.println("Exception occured during deserialization : ");
      e.printStackTrace();
    }
    catch (ClassNotFoundException c) {
      System.out.println("Deserialized object class not found");
      c.printStackTrace();
    }
    return o;
  }

  public static void main(String[] args) {
    NxPrincipalImpl principal = new NxPrincipalImpl("test Principal");
    byte[] bytes = PersistenceTest.serialize(principal);
    System.out.println("Bytes : " + bytes);

    Object o = PersistenceTest.deserialize(bytes);
    System.out.println("Deserialization : " + o);

  }
}
