// Stand-in for the platform's SMS link: the SMS centre is not part of this project. Its client
// prints each submitted message's fields on standard output, an "sms submit <id>" line, then one
// "sms <field>: <value>" line a field set, and answers with status 0 and that message id.
package com.caltarex.proxylet.sms;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class SmsClientFactory {

  private static final AtomicInteger ids = new AtomicInteger();

  /** The fields set on a SubmitMessage, by setter name ("Attribute <name>" for attributes). */
  private static class Fields implements InvocationHandler {
    final Map<String, Object> values = new LinkedHashMap<String, Object>();

    public Object invoke(Object proxy, Method method, Object[] args) {
      if (!method.getName().startsWith("set")) {
        return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode")
            ? System.identityHashCode(proxy) : values.toString();
      }
      String name = method.getName().substring(3);
      if (args.length == 2) {
        values.put(name + " " + args[0], args[1]);
      } else {
        values.put(name, args[0] instanceof String[] ? Arrays.asList((String[]) args[0]) : args[0]);
      }
      return null;
    }
  }

  public static SmsClient newSmsClient() {
    return new SmsClient() {
      public SubmitMessage newSubmitMessage() {
        return (SubmitMessage) Proxy.newProxyInstance(SubmitMessage.class.getClassLoader(),
            new Class[] { SubmitMessage.class }, new Fields());
      }

      public SubmitMessageResp submitMessage(SubmitMessage message) {
        final String id = String.valueOf(ids.incrementAndGet());
        StringBuilder out = new StringBuilder("sms submit " + id + "\n");
        for (Map.Entry<String, Object> f : ((Fields) Proxy.getInvocationHandler(message)).values.entrySet()) {
          out.append("sms ").append(f.getKey()).append(": ").append(f.getValue()).append('\n');
        }
        System.out.print(out);
        System.out.flush();
        return new SubmitMessageResp() {
          public int getStatus() {
            return 0;
          }

          public String getMessageId() {
            return id;
          }
        };
      }
    };
  }
}
