/*
 * Entity for a city with a name, a country that is saved along with the city by cascade, a mayor
 * who is a Person, and its residents. The people list is the inverse side of Person.city, so the
 * database link is set only through each Person's city. toString returns the name, which is what
 * printed results show.
 */
package zalviria.example;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;

@Entity
public class City extends BaseEntity {

   private String name;
   @ManyToOne(cascade = CascadeType.PERSIST)
   private Country country;
   @ManyToOne
   private Person mayor;
   @OneToMany(mappedBy = "city")
   private List<Person> people = new ArrayList<Person>();

   public City() {
   }

   public City(String name) {
      this.name = name;
   }

   public String getName() {
      return name;
   }

   public Country getCountry() {
      return country;
   }

   public void setCountry(Country country) {
      this.country = country;
   }

   public Person getMayor() {
      return mayor;
   }

   public void setMayor(Person mayor) {
      this.mayor = mayor;
   }

   public List<Person> getPeople() {
      return people;
   }

   @Override
   public String toString() {
      return name;
   }

}
