/*
 * Entity for a person with its own identity-generated key, a name, a date-only birth and a city.
 * The named query Person.byName takes a :name pattern for LIKE and returns matches by ascending
 * id, which sets the order the named-query checks expect.
 */
package zalviria.example;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQuery;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@NamedQuery(name = "Person.byName", query = "SELECT p FROM Person p WHERE p.name LIKE :name ORDER BY p.id")
public class Person implements Serializable {

   @Id
   @GeneratedValue(strategy = GenerationType.IDENTITY)
   private Long id;
   private String name;
   /**
    * Only the date is stored, so a native query returns a birth as 1990-01-15, with no time part.
    */
   @Temporal(TemporalType.DATE)
   private Date birth;
   /**
    * Saving a person who has a new City inserts that city too, which the example data relies on.
    */
   @ManyToOne(cascade = CascadeType.PERSIST)
   private City city;

   public Person() {
   }

   public Person(String name, Date birth, City city) {
      this.name = name;
      this.birth = birth;
      this.city = city;
   }

   public Long getId() {
      return id;
   }

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public Date getBirth() {
      return birth;
   }

   public City getCity() {
      return city;
   }

   @Override
   public String toString() {
      return name;
   }

}
