/*
 * Entity holding just a name, keyed by BaseEntity's generated id; a City persists it by cascade.
 */
package zalviria.example;

import javax.persistence.Entity;

@Entity
public class Country extends BaseEntity {

   private String name;

   public Country() {
   }

   public Country(String name) {
      this.name = name;
   }

   public String getName() {
      return name;
   }

}
